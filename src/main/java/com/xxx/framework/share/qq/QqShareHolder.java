/*
 * Holds the one QqShareHelper, created when getInstance first loads this class.
 */
package com.xxx.framework.share.qq;

class QqShareHolder {
    static QqShareHelper instance = new QqShareHelper();
}
