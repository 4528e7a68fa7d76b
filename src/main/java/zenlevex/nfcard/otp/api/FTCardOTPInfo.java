/*
 * Holds either an error code or the decoded fields of a token's info block. The string constructor
 * sets only the error code and leaves every other field at its default; the byte-array constructor
 * reads fixed positions and bit fields from at least eight bytes.
 */
package zenlevex.nfcard.otp.api;

import androidx.annotation.NonNull;

import zenlevex.nfcard.otp.util.UtilStr;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FTCardOTPInfo {
    private String errorCode = null;
    private boolean isBuildinRTC;
    private int otpInterval;
    private String hardwareScheme;
    private String softwareVersion;
    private String algorithm;
    private int requiredSeedByte;

    public FTCardOTPInfo(@NonNull String errorCode){
        this.errorCode = errorCode;
    }

    public FTCardOTPInfo(@NonNull byte[] tokenInfo) {
        // Shorter or null input leaves every field null, zero or false, including errorCode.
        if (tokenInfo == null || tokenInfo.length < 8) return;
        this.hardwareScheme = UtilStr.toHexString(tokenInfo[1]);
        // The version is the hex forms of bytes 2 and 3 joined by a dot.
        this.softwareVersion = new StringBuilder(UtilStr.toHexString(tokenInfo[2])).append(".").append(UtilStr.toHexString(tokenInfo[3])).toString();
        // The low nibble of byte 7 picks the algorithm; only TOTP (20) and SM3 (32) set a required
        // seed length, the SHA-256 and SHA-512 cases leave it 0, and other codes leave algorithm
        // null.
        switch (tokenInfo[7] & 0x0F){
            case 0x00: this.algorithm = "TOTP"; this.requiredSeedByte = 20; break;
            case 0x01: this.algorithm = "TOTP-SHA256"; break;
            case 0x02: this.algorithm = "TOTP-SHA512"; break;
            case 0x03: this.algorithm = "SM3"; this.requiredSeedByte = 32; break;
            default:
                break;
        }
        // Low nibble of byte 6: 0 means a built-in clock, 1 means none; other values leave the
        // field false.
        byte rtcFlag = (byte) (tokenInfo[6] & 0x0F);
        // The shift is signed, so 0x10 gives 1 (a 60 s interval) but 0x90 gives -7; only 0 and 1
        // are mapped, and anything else leaves the interval at 0.
        byte intervalCode = (byte) (tokenInfo[7] >> 4);
        if (rtcFlag == 0x00){
            this.isBuildinRTC = true;
        }else if (rtcFlag == 0x01){
            this.isBuildinRTC = false;
        }

        if (intervalCode == 0x00){
            this.otpInterval = 30;
        }else if (intervalCode == 0x01){
            this.otpInterval = 60;
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getHardwareScheme() {
        return hardwareScheme;
    }

    public boolean getIsBuildinRTC(){
        return isBuildinRTC;
    }

    public int getOtpInterval(){
        return otpInterval;
    }

    public int getRequiredSeedByte() {
        return requiredSeedByte;
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    @Override
    public String toString() {
        // The map keeps insertion order so the output lists fields in a fixed order; errorCode and
        // requiredSeedByte are left out.
        LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
        attrs.put("Hardware Scheme", hardwareScheme);
        attrs.put("Software Version", softwareVersion);
        attrs.put("Algorithm", algorithm);
        attrs.put("isBuildinRTC", Boolean.toString(isBuildinRTC));
        attrs.put("otpInterval", Integer.toString(otpInterval));

        StringBuffer sb = new StringBuffer();
        Iterator<Map.Entry<String, String>> it = attrs.entrySet().iterator();
        Map.Entry<String, String> entry;
        String key, val;
        while (it.hasNext()){
            entry = it.next();
            key = entry.getKey();
            val = entry.getValue();
            sb.append(key);
            sb.append(':');
            sb.append(val);
            // Commas go only between pairs, giving "key:value,key:value" with no trailing comma.
            if (it.hasNext())
                sb.append(',');
        }
        return sb.toString();
    }
}
