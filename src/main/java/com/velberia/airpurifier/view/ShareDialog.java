/*
 * Shows a share dialog whose buttons send the current content to WeChat, QQ, Weibo or the system
 * chooser. The dialog is inflated once, on the first showDialog or showDefaultDialog call, and
 * reused after that. onTouch handles every button: it dims the icon on press, and on release it
 * reports a statistic, calls the matching shareVia method and hides the dialog. Callers must
 * supply content through setShareContent before a tap does anything, and may set statistics
 * parameters with setStatsListener. For the QQ and system paths, saveShareImage writes image
 * content to a temporary file.
 */
package com.velberia.airpurifier.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galbemex.R;
import com.velberia.airpurifier.stats.LbapReporter;
import com.velberia.airpurifier.stats.ShareParams;
import com.xxx.framework.share.qq.QqShareHelper;
import com.xxx.framework.share.wechat.WeChatShare;
import com.xxx.framework.share.weibo.WeiboShare;
import com.xxx.framework.toast.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享弹窗
 */
public class ShareDialog implements View.OnTouchListener {

    /**
     * Hosts the dialog and is the context handed to every share helper and to startActivity.
     */
    private Activity activity;
    private PackageManager packageManager;
    /**
     * Null until the first show. After that, both show methods reuse it, whatever layout they are
     * asked for.
     */
    private AlertDialog shareDialog;

    /**
     * Each button field stays null when showDialog's layout lacks that button.
     */
    private TextView wechatTimelineView;
    private TextView wechatFriendView;
    private TextView qqFriendView;
    private TextView qqZoneView;
    private TextView weiboView;
    private TextView moreView;

    /**
     * Only set to content that has a url or an image. While it is null, releasing a button shares
     * nothing.
     */
    private ShareContent shareContent;

    /**
     * Handed to LbapReporter with each share. It is null unless setStatsListener or the
     * seven-argument setShareContent has been called.
     */
    private ShareParams statsListener;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        // Kept for isPackageInstalled.
        packageManager = this.activity.getPackageManager();
    }

    /**
     * resId is used only on the first call; once the dialog exists, this just shows it again.
     */
    public void showDialog(int resId) {
        if (shareDialog != null)
            shareDialog.show();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(resId, null);
            builder.setView(view);
            shareDialog = builder.create();

            // a custom layout may not contain every share button
            try {
                // When an id is missing, findViewById gives null and setOnTouchListener throws.
                // The empty catch leaves that button unwired, so onTouch never sees its id.
                wechatTimelineView = (TextView) view.findViewById(R.id.shareToWechatTimeline);
                wechatTimelineView.setOnTouchListener(this);
            } catch (Exception e) {
            }
            try {
                wechatFriendView = (TextView) view.findViewById(R.id.shareToWechatFriend);
                wechatFriendView.setOnTouchListener(this);
            } catch (Exception e) {
            }
            try {
                qqFriendView = (TextView) view.findViewById(R.id.shareToQQFriend);
                qqFriendView.setOnTouchListener(this);
            } catch (Exception e) {
            }
            try {
                qqZoneView = (TextView) view.findViewById(R.id.shareToQQZone);
                qqZoneView.setOnTouchListener(this);
            } catch (Exception e) {
            }
            try {
                weiboView = (TextView) view.findViewById(R.id.shareToWeibo);
                weiboView.setOnTouchListener(this);
            } catch (Exception e) {
            }
            try {
                moreView = (TextView) view.findViewById(R.id.shareToMore);
                moreView.setOnTouchListener(this);
            } catch (Exception e) {
            }

            shareDialog.show();
        }
    }

    /**
     * Works like showDialog with the built-in list layout but without the guards. That layout must
     * hold all six buttons as TextViews, or the first missing one throws.
     */
    public void showDefaultDialog() {
        if (shareDialog != null)
            shareDialog.show();
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_share_list, null);
            builder.setView(view);
            shareDialog = builder.create();

            wechatTimelineView = (TextView) view.findViewById(R.id.shareToWechatTimeline);
            wechatTimelineView.setOnTouchListener(this);

            wechatFriendView = (TextView) view.findViewById(R.id.shareToWechatFriend);
            wechatFriendView.setOnTouchListener(this);

            qqFriendView = (TextView) view.findViewById(R.id.shareToQQFriend);
            qqFriendView.setOnTouchListener(this);

            qqZoneView = (TextView) view.findViewById(R.id.shareToQQZone);
            qqZoneView.setOnTouchListener(this);

            weiboView = (TextView) view.findViewById(R.id.shareToWeibo);
            weiboView.setOnTouchListener(this);

            moreView = (TextView) view.findViewById(R.id.shareToMore);
            moreView.setOnTouchListener(this);

            shareDialog.show();
        }
    }

    public void setStatsListener(final ShareParams statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * Null content, or content with neither url nor image, is ignored and the previous content
     * stays.
     */
    public void setShareContent(final ShareContent content) {
        if (content != null && (content.url != null || content.image != null))
            shareContent = content;
    }

    /**
     * The form the older detail and filter screens use: the url pattern is filled with the three
     * figures, which also go to the share statistics under the given function.
     */
    public void setShareContent(String urlFormat, String title, String text, int value1, int value2,
                                int value3, int function) {
        // Example: a pattern of %d-%d-%d with 10, 20 and 30 gives the url 10-20-30. A url is
        // always set, so this content is always accepted, and the default thumbnail is decoded
        // again on each call.
        ShareContent content = new ShareContent();
        content.title = title;
        content.text = text;
        content.url = String.format(urlFormat, value1, value2, value3);
        content.thumbnail = android.graphics.BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.ic_default_jt);
        setShareContent(content);
        // Replaces any earlier statistics parameters with the three figures and the function.
        setStatsListener(new ShareParams(function, value1, value2, value3));
    }

    private void shareViaQQ(boolean share2Qzone) {
        // Without QQ installed, the user gets a toast and nothing is shared; onTouch has already
        // reported the statistic by then.
        if (!isPackageInstalled("com.tencent.mobileqq")) {
            ToastHelper.INSTANCE.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).showOrCancel();
            return;
        }
        try {
            // A url takes precedence over an image. A link is sent with the thumbnail as its
            // picture, while image-only content goes out with a fixed link and the full image.
            if (share2Qzone) {
                // saveShareImage leaves the bitmap it is given intact, so the same content can be
                // shared again.
                if (shareContent.url != null) {
                    QqShareHelper.getInstance().shareToQzone(activity,
                                                             shareContent.title,
                                                             shareContent.text,
                                                             shareContent.url,
                                                             saveShareImage(shareContent.thumbnail));
                } else if (shareContent.image != null) {

                    QqShareHelper.getInstance().shareToQzone(activity,
                                                             shareContent.title,
                                                             shareContent.text,
                                                             "http://www.airshare.example/?f=weiboshare",
                                                             saveShareImage(shareContent.image));
                }
            } else {
                if (shareContent.url != null) {
                    QqShareHelper.getInstance().shareToQQ(activity,
                                                          shareContent.title,
                                                          shareContent.text,
                                                          shareContent.url,
                                                          saveShareImage(shareContent.thumbnail));
                } else if (shareContent.image != null) {
                    QqShareHelper.getInstance().shareToQQ(activity,
                                                          shareContent.title,
                                                          shareContent.text,
                                                          "http://www.airshare.example/?f=weiboshare",
                                                          saveShareImage(shareContent.image));
                }
            }
        } catch (Exception e) {
            // Any failure while saving or sharing is only logged, and onTouch still hides the
            // dialog.
            e.printStackTrace();
        }
    }

    private void shareViaWeChat(boolean timeline) {
        // Same install check as the QQ path, against the WeChat package.
        if (!isPackageInstalled("com.tencent.mm")) {
            ToastHelper.INSTANCE.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).showOrCancel();
            return;
        }

        // Unlike the QQ path, bitmaps go to WeChat directly, with no temporary file. The text
        // fills both text arguments and the title is not sent. timeline is true from the timeline
        // button and false from the friend button.
        if (shareContent.url != null) {
            WeChatShare.getInstance().shareWebpage(timeline,
                                                   activity,
                                                   shareContent.text,
                                                   shareContent.text,
                                                   shareContent.url,
                                                   shareContent.thumbnail);
        } else if (shareContent.image != null) {
            WeChatShare.getInstance().shareImage(timeline, activity, shareContent.image);
        }
    }

    /**
     * Asks the PackageManager for the application; only NameNotFoundException counts as not
     * installed.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean installed = true;
        try {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * No install check, since the system chooser lists whatever can take the intent. The image
     * travels as a stream Uri for the file written by saveShareImage.
     */
    private void shareViaSystem() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_SUBJECT, "分享");
        share.putExtra(Intent.EXTRA_TITLE, "我的空气净化器效果");
        if (shareContent.text != null)
            share.putExtra(Intent.EXTRA_TEXT, shareContent.text);
        if (shareContent.image != null) {
            String imageUri = saveShareImage(shareContent.image);
            // saveShareImage returns null on a failed write, and then the stream is simply left
            // out.
            if (imageUri != null)
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        }

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // createChooser wraps the send intent so the user picks a target each time, under the
        // dlg_title_share title.
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.dlg_title_share)));
    }

    /**
     * Returning true for every event consumes the whole gesture, so these buttons need no click
     * listener and act on release. The icon is the top compound drawable, index 1 of left, top,
     * right, bottom. Its alpha is 178 of 255 (about 70% opaque) while pressed and goes back to 255
     * on release or cancel.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.shareToWechatTimeline:
                    wechatTimelineView.getCompoundDrawables()[1].setAlpha(178);
                    break;
                case R.id.shareToWechatFriend:
                    wechatFriendView.getCompoundDrawables()[1].setAlpha(178);
                    break;
                case R.id.shareToQQFriend:
                    qqFriendView.getCompoundDrawables()[1].setAlpha(178);
                    break;
                case R.id.shareToQQZone:
                    qqZoneView.getCompoundDrawables()[1].setAlpha(178);
                    break;
                case R.id.shareToWeibo:
                    weiboView.getCompoundDrawables()[1].setAlpha(178);
                    break;
                case R.id.shareToMore:
                    moreView.getCompoundDrawables()[1].setAlpha(178);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Without content, a release does nothing: no statistic, no share, and the dialog
            // stays open.
            if (shareContent != null) {
                switch (v.getId()) {
                    case R.id.shareToWechatTimeline:
                        wechatTimelineView.getCompoundDrawables()[1].setAlpha(255);
                        // Share-way codes sent to statistics: 0 system chooser, 1 WeChat timeline,
                        // 2 WeChat friend, 3 QQ friend, 4 Weibo, 5 Qzone. Each is reported before
                        // sharing, so it counts even when the target app is missing.
                        reportStat(1);
                        shareViaWeChat(true);
                        break;
                    case R.id.shareToWechatFriend:
                        wechatFriendView.getCompoundDrawables()[1].setAlpha(255);
                        reportStat(2);
                        shareViaWeChat(false);
                        break;
                    case R.id.shareToQQFriend:
                        qqFriendView.getCompoundDrawables()[1].setAlpha(255);
                        reportStat(3);
                        shareViaQQ(false);
                        break;
                    case R.id.shareToQQZone:
                        qqZoneView.getCompoundDrawables()[1].setAlpha(255);
                        reportStat(5);
                        shareViaQQ(true);
                        break;
                    case R.id.shareToWeibo:
                        weiboView.getCompoundDrawables()[1].setAlpha(255);
                        reportStat(4);
                        shareViaWeibo();
                        break;
                    case R.id.shareToMore:
                        moreView.getCompoundDrawables()[1].setAlpha(255);
                        reportStat(0);
                        shareViaSystem();
                        break;
                }
                // hide rather than dismiss, so the next show call brings back the same dialog with
                // its wiring.
                shareDialog.hide();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            ((TextView) v).getCompoundDrawables()[1].setAlpha(255);
        }
        return true;
    }

    /**
     * No install check on this path. A url goes out with the thumbnail, while image-only content
     * goes with no link and the full image in the last argument.
     */
    private void shareViaWeibo() {
        if (shareContent.url != null) {
            WeiboShare.getInstance().shareToWeibo(activity,
                                                  shareContent.title,
                                                  shareContent.text,
                                                  shareContent.url,
                                                  shareContent.thumbnail, null);
        } else if (shareContent.image != null) {
            WeiboShare.getInstance().shareToWeibo(activity,
                                                  shareContent.title,
                                                  shareContent.text,
                                                  null,
                                                  null,
                                                  shareContent.image);
        }
    }

    /**
     * Passes the share-way code with statsListener, which may still be null.
     */
    private void reportStat(int shareWay) {
        LbapReporter.reportShare(shareWay, statsListener);
    }

    /**
     * Writes into one fixed file under external storage, replacing the previous one, so each share
     * overwrites the last temp image. Returns the file URI, or null for a null bitmap or a failed
     * write. The bitmap is left intact, so callers may use it again.
     */
    private String saveShareImage(Bitmap bitmap) {
        String uri = null;
        if (bitmap != null) {
            // Fixed folder under external storage, created on demand. If it can't be created,
            // opening the stream throws and null is returned.
            String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/airpurifier/share";
            File directory = new File(tempPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, "share_temp.png");

            // The previous temp image is deleted first, so the file holds only the latest share.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);

                // Worked example: 450 KB at quality 100, then 260 KB at 90, then 180 KB at 80 ends
                // the loop, and the 180 KB image at quality 80 is written. By then options has
                // already dropped to 70. The bytes are JPEG whatever the file suffix.
                int options = 100;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality starts at 100 and drops by 10 only while the output exceeds 200 KB, down
                // to 0 at most. Example: 150 KB at quality 100 stops there.
                while (options == 100 || baos.toByteArray().length / 1024.0f > 200 && options >= 0) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
                // uri is set only after a full write, so any exception leaves it null. The value
                // is the file: URI given by File.toURI.
                uri = file.toURI().toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This second close covers an exception thrown before the close above; closing an
                // already closed FileOutputStream has no effect.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return uri;
    }
}
