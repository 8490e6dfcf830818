package com.galbemex;

/**
 * Attribute sets that custom views read by index, declared in res/values/devlist_attrs.xml.
 */
public class StyleableAttrs {
    public static final int[] CircleFlowIndicator = R.styleable.CircleFlowIndicator;
    public static final int[] FontText = R.styleable.FontText;
}
