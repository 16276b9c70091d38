package com.velteza.remotehmifree;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

class DigestAuth {
    final CommunicationManager manager;
    private String serverNonce;
    private String clientNonce;
    private final int nonceLength = 8;
    private String password;
    private int status;
    private byte[] digest;

    DigestAuth(CommunicationManager manager) {
        this.manager = manager;

        serverNonce = "";
        clientNonce = "";
        this.password = "";
        this.status = 0;
        this.digest = null;
    }

    public int getStatus() {
        return this.status;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setServerString(byte[] buf) {
        String tmp = "";
        try {
            tmp = new String(buf,"US-ASCII");
        } catch (UnsupportedEncodingException e) {
        } 
        if (tmp.length() > nonceLength) {
            this.serverNonce = tmp.substring(0, nonceLength);
        } else {
            this.serverNonce = tmp;
        }
        Log.d("Authentication","ServerString:" + this.serverNonce);
    }

    public String getPassword() {
        return this.password;
    }

    //byte配列を16進文字列に変換
    public String toHex(byte[] bytes) {
        String result = new String("");
        for (int i = 0 ; i < bytes.length; i++) {
            result += "0123456789abcdef".charAt(bytes[i] >> 4 & 0x0f);
            result += "0123456789abcdef".charAt(bytes[i] & 0x0f);
        }
        return result;
    }

    //ここで認証に必要な計算を行う。
    public byte[] computeDigest() {
        SecureRandom rnd = new SecureRandom();			
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&()=-~_@<>";			
        String client = ""; 			
        for (int i = 0; i < nonceLength; i++) {			
            int num = rnd.nextInt(chars.length());			
            client += chars.charAt(num);			
        }			
        clientNonce = client;

        Log.d("Authentication","ClientString:" + clientNonce);

        String A1 = ":RemoteHMI:" + this.password;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            String md1 = toHex(md.digest(A1.getBytes("US-ASCII")));

            String url = "POST:http://DDServer";
            String md2 = toHex(md.digest(url.getBytes("US-ASCII")));				
            Log.d("Authentication","MD5(A2):" + md2);				

            String A3 = md1 + ":" + this.serverNonce + ":12345678:" + clientNonce + ":RHPDigest:" + md2;
            byte A4[] =md.digest(A3.getBytes("US-ASCII"));
            Log.d("Authentication","send:" + toHex(A4));

            this.digest = Arrays.copyOf(A4, 16);      
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException enc) {
            enc.printStackTrace();
        }
        return this.digest;
    }

    public byte[] getPasswordBytes() {
        byte[] tmp = null;
        try {
            tmp = this.clientNonce.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmp;
    }
}
