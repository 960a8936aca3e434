/*
 * Collects device signals for JavaScript by running shell commands (pm and stat on /storage and
 * /cache, cat of /proc/uptime) and by reading a DRM device identifier that is returned only as a
 * SHA-256 hex digest. Results go back through success and error callbacks as plain or hand-built
 * JSON strings, and failures carry a message that includes any partial output. setNonce instead
 * stores a value in the shared NonceSingleton for Play Integrity code to read. The methods share
 * no state beyond the log tag and the static context, so they can be called in any order.
 */
package com.melrinor.safetynet;

import android.media.MediaDrm;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.melrinor.safetynet.playintegrity.NonceSingleton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FraudDeviceInfoModule extends ReactContextBaseJavaModule {
    /**
     * Static, so each new instance overwrites the context that every instance shares.
     */
    private static ReactApplicationContext reactContext;
    private static final String logTag = "fraudDeviceInfoModule";

    FraudDeviceInfoModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "FraudDeviceInfo";
    }

    @Override
    public Map<String, Object> getConstants() {
        // No constants are exported, so the JavaScript side sees an empty object.
        Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    @ReactMethod
    public void getAppList(Callback successCallback, Callback errorCallback) {
        String result = "";
        try {
            // The -3 flag limits the listing to third-party packages, and each output line has the
            // form package:name.
            ProcessBuilder processBuilder = new ProcessBuilder("pm", "list", "packages", "-3");
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            result = "";
            String output;
            while ((output = in.readLine()) != null) {
                // Lines are joined with no separator. For example, package:a.b and package:c.d
                // become package:a.bpackage:c.d, and splitting on package: gives an empty string,
                // a.b and c.d.
                result += output;
            }

            result = result.toString().replace("\n", "").replace("\r", "");
            String[] stringArray = result.split("package:");

            if (stringArray != null) {
                List<String> packageList = new ArrayList<>();
                // skip empty entries and Google packages
                for (String element : stringArray) {
                    // The empty entry left before the first prefix is dropped, as is any name
                    // containing com.google anywhere, not only as a prefix.
                    if (!element.isEmpty() && !element.contains("com.google")) {
                        packageList.add(element);
                    }
                }
                // The callback receives a bracketed string such as [a.b, c.d], not a JavaScript
                // array.
                successCallback.invoke(Arrays.toString(packageList.toArray()));
            } else {
                errorCallback.invoke("Did not get any data for getAppList - result: " + result);
            }
        } catch (Exception ex) {
            String errorMessage = "Unexpected error occured in getAppList: " + ex.getMessage() + ", result: " + result;
            Log.e(logTag, errorMessage);
            errorCallback.invoke(errorMessage);
        }
    }

    @ReactMethod
    public void getStorageStat(Callback successCallback, Callback errorCallback) {
        String result = "";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("stat", "/storage");
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            result = "";
            String output;
            while ((output = in.readLine()) != null) {
                Log.i(logTag, "storage: " + output);
                // A newline is inserted before every line after the first, so that the split below
                // returns the stat output line by line.
                if (result != "") {
                    result += "\n";
                }
                result += output;
            }

            String[] stringArray = result.split("\n");

            // Fields are read at fixed positions 1, 2, 4, 5 and 6, so output with fewer than seven
            // lines goes to the error callback. A line that is shorter than expected throws and is
            // reported by the catch block.
            if (stringArray != null && stringArray.length >= 7) {
                // line 1: size
                String size = stringArray[1].trim().split(":")[1].split("Blocks")[0].trim();

                // line 2: inode
                String inode = stringArray[2].trim().split(":")[2].split("Links")[0].trim();

                // line 4: access time
                String access = stringArray[4].trim().substring(0, stringArray[4].trim().length() - 6);
                // For a line such as "Access: <time> +0000", the first step cuts the last 6
                // characters (" +0000") and this step drops the 7-character prefix "Access:".
                // Modify: and Change: are also 7 characters long.
                access = access.substring(7, access.length()).trim();

                // line 5: modify time
                String modify = stringArray[5].trim().substring(0, stringArray[5].trim().length() - 6);
                modify = modify.substring(7, modify.length()).trim();

                // line 6: change time
                String change = stringArray[6].trim().substring(0, stringArray[6].trim().length() - 6);
                change = change.substring(7, change.length()).trim();

                // Size and inode are inserted unquoted as JSON numbers and the three times as
                // strings. Nothing is escaped, so the string is valid JSON only if the parsed
                // fields are plain digits and contain no quotes.
                String storageStat = "{\"size\":" + size + ", \"inode\":" + inode + ", \"access\":\"" + access + "\", \"modify\":\"" + modify + "\", \"change\":\"" + change + "\"}";

                successCallback.invoke(storageStat);
            } else {
                String errorMessage = "Did not get enough data in getStorageStat - result: " + result;
                Log.w(logTag, errorMessage);
                errorCallback.invoke(errorMessage);
            }
        } catch (Exception ex) {
            String errorMessage = "Unexpected error occured in getStorageStat: " + ex.getMessage() + ", result: " + result;
            Log.e(logTag, errorMessage);
            errorCallback.invoke(errorMessage);
        }
    }

    @ReactMethod
    public void getUptime(Callback successCallback, Callback errorCallback) {
        String output = "";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("cat", "/proc/uptime");
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String temp;
            while ((temp = in.readLine()) != null) {
                Log.i(logTag, "uptime: " + temp);
                // /proc/uptime holds two numbers separated by a space, and the first is the number
                // of seconds since boot, which may have a fractional part.
                output += temp;
            }

            try {
                // If parsing fails, the success callback still fires with only the SystemClock
                // value, so this method reaches the error callback only when starting or reading
                // the process fails.
                double uptime = Double.parseDouble(output.split(" ")[0]);
                // Integer division truncates the milliseconds: 12345 ms becomes 12.
                successCallback.invoke("{\"uptime\": " + uptime + ", \"systemClockUptime\": " + SystemClock.uptimeMillis() / 1000 + "}");
            } catch (Exception ignored) {
                successCallback.invoke("{\"systemClockUptime\": " + SystemClock.uptimeMillis() / 1000 + "}");
            }
        }
        catch (Exception ex) {
            String errorMessage = "Unexpected error occured in getUptime: " + ex.getMessage() + ", result: " + output;
            Log.e(logTag, errorMessage);
            errorCallback.invoke(errorMessage);
        }
    }

    @ReactMethod
    public void getCacheStat(Callback successCallback, Callback errorCallback) {
        String result = "";
        try {
            // Uses the same line-based parsing as getStorageStat, applied to the /cache directory.
            ProcessBuilder processBuilder = new ProcessBuilder("stat", "/cache");
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            result = "";
            String output;
            while ((output = in.readLine()) != null) {
                Log.i(logTag, "cache: " + output);
                if (result != "") {
                    result += "\n";
                }
                result += output;
            }

            String[] stringArray = result.split("\n");

            if (stringArray != null && stringArray.length >= 7) {
                // line 1: size
                String size = stringArray[1].trim().split(":")[1].split("Blocks")[0].trim();

                // line 2: inode
                String inode = stringArray[2].trim().split(":")[2].split("Links")[0].trim();

                // line 4: access time
                String access = stringArray[4].trim().substring(0, stringArray[4].trim().length() - 6);
                access = access.substring(7, access.length()).trim();

                // line 5: modify time
                String modify = stringArray[5].trim().substring(0, stringArray[5].trim().length() - 6);
                modify = modify.substring(7, modify.length()).trim();

                // line 6: change time
                String change = stringArray[6].trim().substring(0, stringArray[6].trim().length() - 6);
                change = change.substring(7, change.length()).trim();

                // Built the same way as the storage result, with unquoted size and inode and
                // quoted times.
                String cacheStat = "{\"size\":" + size + ", \"inode\":" + inode + ", \"access\":\"" + access + "\", \"modify\":\"" + modify + "\", \"change\":\"" + change + "\"}";

                successCallback.invoke(cacheStat);
            } else {
                String errorMessage = "Did not get enough data in getCacheStat - result: " + result;
                Log.w(logTag, errorMessage);
                errorCallback.invoke(errorMessage);
            }
        } catch (Exception ex) {
            String errorMessage = "Unexpected error occured in getCacheStat: " + ex.getMessage() + ", result: " + result;
            Log.e(logTag, errorMessage);
            errorCallback.invoke(errorMessage);
        }
    }

    @ReactMethod
    public void getUCheck(Callback successCallback, Callback errorCallback) {
        try {
            // Widevine DRM scheme UUID
            UUID wvUuid = new UUID(-1301668207276963122L, -6645017420763422227L);
            MediaDrm wvDrm = new MediaDrm(wvUuid);
            byte[] wvId = wvDrm.getPropertyByteArray("deviceUniqueId");
            // Base64 flag 0 is the default mode, which can insert line breaks. Those are removed
            // so that the same bytes always give the same string before hashing.
            String resultId = android.util.Base64.encodeToString(wvId, 0).trim().replace("\n", "");
            // Only the digest leaves the module, never the raw identifier.
            successCallback.invoke(encode(resultId));
        } catch (Exception e) {
            // The exception is not included here, unlike in the other methods.
            errorCallback.invoke("unexpected error in getUCheck()");
        }
    }

    @ReactMethod
    public void setNonce(String nonce, Promise promise) {
        try{
            // A null or empty nonce is rejected and leaves any earlier stored value in place.
            if(nonce != null && !nonce.isEmpty()) {
                NonceSingleton.getInstance().setNonce(nonce);
                promise.resolve(null);
            }
            else {
                promise.reject("set nonce error", "nonce value is null or empty");
            }
        }
        catch (Exception ex) {
            promise.reject("set nonce error", ex.getMessage());
        }

    }

    private String encode(String value) throws Exception {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            // without SHA-256 the value is returned unhashed
            return value;
        }
        // Passing value.length() as the byte count matches the encoded length only for single-byte
        // text, which holds for the Base64 input from getUCheck.
        md.update(value.getBytes(), 0, value.length());
        byte[] digest = md.digest();
        // A 32-byte SHA-256 digest becomes 64 lowercase hex characters.
        return hex(digest);
    }

    private String hex(byte[] bytes) {
        try {
            char[] hexChars = new char[bytes.length * 2];
            final char[] hexArray = "0123456789abcdef".toCharArray();
            for ( int j = 0; j < bytes.length; j++ ) {
                // The mask turns the signed byte into 0 to 255, so -1 becomes 255 and gives "ff".
                // The high nibble is written first, so 0x3A gives "3a".
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception ex) {
            Log.e(logTag, "Unexpected error occured in hex: " + ex.getMessage());
        }
        // Reached only when the loop throws, in which case the literal "error" is returned in
        // place of hex.
        return "error";
    }
}
