/*
 * Holds the state and drawing for one points-gain animation item: outer ring, inner ring and icon,
 * label, a "+N" number with its unit, a sweeping highlight, glow and badge overlay. The
 * constructor builds an AnimatorSet whose update listeners write this item's package-private
 * fields on every frame. draw reads those fields and paints only while the set is running.
 * Drawables, paints and the offscreen bitmap belong to the owning view, so this item sets their
 * alpha and bounds before each use.
 */
package com.velberia.airpurifier.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * 积分增加动画中的单个动画项
 */
class IntegralItem {
    final IntegralIncreaseAnimView view;
	/**
	 * Equals the icon width plus a fraction of the badge width, truncated. The sweep layer is used
	 * only while revealWidth lies strictly between 0 and this value.
	 */
	final int totalWidth; // 扫光移动的最大距离
    private int points = 0; // 获得的积分，用于显示"+分数"并决定字号
    private String text = ""; // 显示的文本
    float scale = 1.0f; // 整体缩放
    float iconScale = 0; // 内圈和图标的缩放
    float textScale = 0; // "+分数"的缩放
    float ringScale = 0; // 外圈的缩放
    int alpha = 255; // 外圈透明度
    float rotation = 0; // 外圈旋转角度
    int textAlpha = 0; // 文本和"分"的透明度
    int numberAlpha = 0; // 数字透明度
    int glowAlpha = 0; // glowDrawable 的透明度
    int badgeAlpha = 0; // badgeOverlayDrawable 的透明度
    int revealWidth = 0; // 扫光移动的距离
    int centerX;
    int centerY; // 中心点，消失动画中会移动

	/**
	 * Built in the constructor but never started here. A caller starts it through getAnimatorSet,
	 * and draw paints nothing before it starts or after it ends.
	 */
	AnimatorSet animatorSet;

	public AnimatorSet getAnimatorSet() {
		return animatorSet;
	}

    public IntegralItem(IntegralIncreaseAnimView view,int points,String text) {
    	super();
    	this.view = view;
    	this.points = points;
    	this.text = text;

    	// 初始中心点
		this.centerX = view.baseX;
		this.centerY = view.baseY;
		
		// The view's icon and badge drawables must already be loaded when an item is created.
		totalWidth  = (int) (this.view.iconDrawable.getIntrinsicWidth() + this.view.badgeDrawable.getIntrinsicWidth() * 0.39999998f);
		
		initAnimators();
	}

	public void draw(Canvas canvas) {

		// Every save below is matched by a restore in reverse order. The outer scale is what
		// shrinks the whole item during the shatter stage.
		if(animatorSet.isRunning()) {
	        canvas.save();
			canvas.scale(scale, scale,centerX,centerY);

			// 最外一圈
			if (ringScale > 0) {
				canvas.save();
				// The ring is scaled and rotated about the item centre, then drawn with the item's
				// ring alpha.
				canvas.scale(ringScale, ringScale,centerX,centerY);
				canvas.rotate(rotation,this.centerX,this.centerY);
				this.view.outerRingDrawable.setAlpha(this.alpha);
				drawCentered(canvas,this.view.outerRingDrawable);
				canvas.restore();
			}

			// 内圈出现动画
			if (iconScale > 0) {
	            canvas.save();
				canvas.scale(iconScale, iconScale,centerX,centerY);

				// 内圈
				drawCentered(canvas,this.view.innerRingDrawable);

				// 扫光进行中时新建图层，用于遮罩
				int snapshot = 0;
				// The layer covers only the icon's bounds and exists only while the sweep is
				// partway across. Two saves come before it, so its save count is never 0, and a
				// snapshot of 0 later means no layer was made.
				if (revealWidth > 0 && revealWidth < totalWidth) {
					snapshot = canvas.saveLayer(centerX
							- this.view.iconDrawable.getIntrinsicWidth() / 2, centerY
							- this.view.iconDrawable.getIntrinsicHeight() / 2, centerX
							+ this.view.iconDrawable.getIntrinsicWidth() / 2, centerY
							+ this.view.iconDrawable.getIntrinsicHeight() / 2, null,
							Canvas.ALL_SAVE_FLAG);
				}

				drawCentered(canvas,this.view.iconDrawable);

				// 文本
				if (textAlpha > 0) {
					this.view.textPaint.setAlpha(textAlpha);

					Paint.FontMetricsInt fontMetricsInt = this.view.textPaint.getFontMetricsInt();
					float textWidth = this.view.textPaint.measureText(text);
					float textYPos = centerY - this.view.iconDrawable.getIntrinsicHeight()
							* 0.26f;
					float textStartY = this.view.fontAscent(fontMetricsInt) + textYPos;
					canvas.drawText(text, centerX - textWidth / 2,
						textStartY, this.view.textPaint);
				}

				// “+分数”动画
				if (this.textScale > 0) {
		            canvas.save();
		            canvas.scale(this.textScale, this.textScale,centerX,centerY);
		            
	                // Size depends on digit count: 5 uses 41, 25 uses 30 and 250 uses 24, each
	                // multiplied by sizeFactor. Negative values also use 41.
	                if (points < 10) {
	                	this.view.basePaint.setTextSize(41 * this.view.sizeFactor);
	                } else if (points < 100) {
	                	this.view.basePaint.setTextSize(30 * this.view.sizeFactor);
	                } else {
	                	this.view.basePaint.setTextSize(24 * this.view.sizeFactor);
	                }
	                
	                this.view.basePaint.setAlpha(numberAlpha);
	                
					String numStr = "+" + points;
					Paint.FontMetricsInt numFontMetricsInt = this.view.basePaint.getFontMetricsInt();
					float numWidth = this.view.basePaint.measureText(numStr);
					float unitWidth = this.view.subtitlePaint.measureText("分");
					float startY = centerY + this.view.fontAscent(numFontMetricsInt)
							+ this.view.iconDrawable.getIntrinsicHeight() * 0.08f;
					// The number and unit are centred as a pair. With a number width of 60, a unit
					// width of 20 and centerX 200, the number starts at 160 and the unit at 220,
					// right after it.
					canvas.drawText(numStr, centerX - (numWidth + unitWidth) / 2,
							startY, this.view.basePaint);
					// Restored before the unit is drawn, so textScale applies to the number but
					// not to the unit.
					canvas.restore();

					// 画“分”
					if (textAlpha > 0) {
						this.view.subtitlePaint.setAlpha(this.textAlpha); 
						canvas.drawText(
								"分",
								centerX
										+ (numWidth - unitWidth)
										/ 2,
								startY - 1, this.view.subtitlePaint);
					}
				}

				// streak and shine circle image and clear view
				if (snapshot != 0) {
					// The badge starts 0.7 of its width left of the bitmap origin and moves right
					// by revealWidth. The bitmap is painted with clearPaint before the badge goes
					// in, then composited centred with srcAtopPaint inside the icon layer.
					int revealLeft = (int) (-this.view.badgeDrawable.getIntrinsicWidth() * 0.7f + revealWidth);
					this.view.bitmapCanvas.drawPaint(this.view.clearPaint);
					this.view.badgeDrawable.setBounds(revealLeft, 0, revealLeft
							+ this.view.badgeDrawable.getIntrinsicWidth(),
							          this.view.badgeDrawable.getIntrinsicHeight());
					this.view.badgeDrawable.draw(this.view.bitmapCanvas);
					canvas.drawBitmap(this.view.bitmap,
							          centerX - this.view.bitmap.getWidth() / 2, 
							          centerY - this.view.bitmap.getHeight() / 2,
							          this.view.srcAtopPaint);

					// merge the upper image and restore it
					canvas.restoreToCount(snapshot);
				}
				// Pops the iconScale save. It must come after restoreToCount so that the layer is
				// merged first.
				canvas.restore();
	        }

			// The glow and badge overlay sit outside the iconScale save, so only the outer scale
			// applies to them.
			if (glowAlpha > 0) {
				this.view.glowDrawable.setAlpha(this.glowAlpha);
				drawCentered(canvas,this.view.glowDrawable);
			}

			if (badgeAlpha > 0) {
				this.view.badgeOverlayDrawable.setAlpha(this.badgeAlpha);				
				drawCentered(canvas,this.view.badgeOverlayDrawable);
			}
        
	        canvas.restore();
		}
    }

	/**
	 * Halves the intrinsic size with integer division, so a 51 px wide drawable spans centre minus
	 * 25 to centre plus 25, which is 50 px.
	 */
	private void drawCentered(Canvas canvas, Drawable drawable) {
		drawable.setBounds(centerX - drawable.getIntrinsicWidth() / 2,
				centerY - drawable.getIntrinsicHeight() / 2, centerX
						+ drawable.getIntrinsicWidth() / 2, centerY
						+ drawable.getIntrinsicHeight() / 2);
		drawable.draw(canvas);
	}

	private void initAnimators() {
	    animatorSet = new AnimatorSet();
	    
	    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1.0f);
	    ValueAnimator textScaleAnim = ValueAnimator.ofFloat(0, 1.0f);
        ValueAnimator rotationAnimator = ValueAnimator.ofFloat(0, 1.0f);
	    ValueAnimator imageAnimator = ValueAnimator.ofFloat(0, 1.0f);
		ValueAnimator shineAnimator = ValueAnimator.ofFloat(0, 1.0f);
	    ValueAnimator shatterAnimator = ValueAnimator.ofFloat(0, 1.0f);
        
        alphaAnimator.setDuration(400);
        alphaAnimator.addUpdateListener(new AlphaFadeUpdateListener(this));
        
        textScaleAnim.setDuration(400);
        textScaleAnim.addUpdateListener(new TextScaleUpdateListener(this));
        textScaleAnim.setInterpolator(new OvershootInterpolator());
        
		rotationAnimator.setDuration(1700);
		rotationAnimator.addUpdateListener(new RotationUpdateListener(this));
        
        imageAnimator.setDuration(400);
        imageAnimator.addUpdateListener(new ItemViewUpdater(this));
        imageAnimator.setInterpolator(new OvershootInterpolator());
        
		shineAnimator.setDuration(800);
		shineAnimator.addUpdateListener(new RevealUpdateListener(this));
        
        shatterAnimator.setDuration(600);
        shatterAnimator.addUpdateListener(new ShatterUpdateListener(this));
        shatterAnimator.setStartDelay(200);
        shatterAnimator.setInterpolator(new AccelerateInterpolator());

	    // 按顺序播放各段动画
	    animatorSet.play(imageAnimator).before(alphaAnimator);
	    animatorSet.play(alphaAnimator).with(textScaleAnim);
	    animatorSet.play(textScaleAnim).with(rotationAnimator);
	    animatorSet.play(textScaleAnim).before(shineAnimator);
	    animatorSet.play(shineAnimator).before(shatterAnimator);
	}
}
