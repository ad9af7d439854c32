/*
 * Computes lowercase hex MD5 digests, here used to fingerprint the app's first signing
 * certificate.
 */
package com.elrivia.starry.common.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Turns the 16-byte digest into 32 lowercase hex characters; on NoSuchAlgorithmException it
     * returns an empty string.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(byteStr);

            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                // Byte 0x0A gives "a" from toHexString, so "0" is prepended to keep two characters
                // per byte; masking with 0xFF keeps negative bytes from becoming eight-character
                // hex.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    public static String getSignMd5Str(Activity mActivity) {
        // Stays "" if the package lookup throws NameNotFoundException. Only signatures[0] is
        // hashed; any further signatures are ignored.
        String md5Str = "";
        try {
            PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            //返回签名的MD5文本
            md5Str = MD5Util.encryptionMD5(signature.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return md5Str;
    }
}
