/*
 * Two stateless helpers. One opens a URL through an ACTION_VIEW intent, but only when some
 * installed activity can handle it. The other builds a scrambled string from two keys.
 */
package com.valravik.android.inapp.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.List;

public class Utility {
    /**
     * Returns true and starts the activity when at least one activity matches the intent.
     * Otherwise it shows a toast and returns false without starting anything.
     */
    public static boolean openDeepLink(Context context, String url){
        boolean canOpenDeepLink = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        List<ResolveInfo> resolveInfoList = context
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if(resolveInfoList == null || resolveInfoList.isEmpty()) {
            Toast.makeText(context, "Cannot resolve the given URL", Toast.LENGTH_LONG).show();
            canOpenDeepLink = false;
        } else {
            context.startActivity(intent);
        }
        return canOpenDeepLink;
    }


    /**
     * Reverses both keys, scatters random special characters into them and wraps the result in markers.
     */
    public static String getObfuscatedString(String pak, String paid) {
        String obfuscatedPak = new StringBuilder(pak).reverse().toString();
        // Each key is reversed on its own, then reversed pak is followed by reversed paid. For
        // example, pak "abc" and paid "xy" give "cbayx" before characters are inserted.
        String obfuscatedPaid = new StringBuilder(paid).reverse().toString();

        StringBuilder obfuscatedStringBuilder = new StringBuilder(obfuscatedPaid.length() + obfuscatedPak.length() +
                (obfuscatedPak.length() * 1) + ("ASCII-85".length() * 2));

        obfuscatedStringBuilder.append(obfuscatedPak);
        obfuscatedStringBuilder.append(obfuscatedPaid);

        String specialCharacters = "[]{}@%$#^!";
        // Inserts one random character per pak character, so the result length is 2 × pak length +
        // paid length + 16. The insert index comes from nextInt(length) and is at most length − 1,
        // so an inserted character never lands after the current last character.
        for (int i = 1; i <= obfuscatedPak.length(); i++) {
            SecureRandom random = new SecureRandom();
            char c = specialCharacters.charAt(random.nextInt(specialCharacters.length()));
            obfuscatedStringBuilder =
                    obfuscatedStringBuilder.insert(random.nextInt(obfuscatedStringBuilder.length()), c);
        }
        return "ASCII-85" + obfuscatedStringBuilder.toString()+ "ASCII-85";
    }
}
