/*
 * Decrypts configuration strings with an RSA public key hidden in the lowest bits of an image that
 * the subclass supplies through decryptKeyFile. decrypt turns the input text into bytes two
 * characters at a time and reads the key text out of the bitmap's pixel bits. It then
 * Base64-decodes that text into an X.509 public key and runs RSA/PKCS1 decryption block by block.
 * pixelCol and pixelRow form a shared cursor into the bitmap that decryptRSAPKey resets at its
 * start, so one instance cannot serve two threads at once. Failures are printed and give an empty
 * string, or null when no key could be built.
 */
package com.garbelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.Cipher;

public abstract class MetaConfigDecryptor {

    private static final String TAG = "MetaConfigDecryptor";
    /**
     * Column and row of the next pixel to read, advanced only by incrementPixel.
     */
    private int pixelCol = 0;
    private int pixelRow = 0;

    public MetaConfigDecryptor(Context context) {
    }

    private byte convertToByte(char a, char b) {
        // Two characters form a base-62 pair: '1' then 'A' gives 1*62+36=98. Sums above 255 keep
        // only their low eight bits after the byte cast.
        return (byte) (charToInt(a) * 62 + charToInt(b));
    }

    private RSAPublicKey createPublicKey(String pkStr) {
        try {
            byte[] pk = Base64.decode(pkStr);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pk);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Returns null on any failure, which makes decryptByRSA return null as well.
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String decryptByRSA(byte[] data, RSAPublicKey publicKey) throws Exception {
        if (publicKey == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        // The modulus length sets the block size; for example, a 2048-bit key gives 256-byte
        // blocks.
        data = rsaSplitCodec(cipher, data, publicKey.getModulus().bitLength());
        // Bytes become text in the platform default charset.
        return new String(data);
    }

    private String decryptInternal(String encryData) {
        String result = "";

        try {
            RSAPublicKey publicKey = null;
            String key = decryptRSAPKey();
            publicKey = createPublicKey(key);

            // 公钥解密
            result = decryptByRSA(encryptDataToBinary(encryData), publicKey);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private String decryptRSAPKey() {

        pixelCol = 0;
        pixelRow = 0;

        try {

            InputStream ims = decryptKeyFile();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Bitmap bmp = BitmapFactory.decodeStream(ims);  //open the bitmap
            // If the stream is not a decodable image, bmp is null and this throws; the catch below
            // then yields an empty key string.
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            long _numBytes = 0;

            // The length header takes 64 bit slots, read from the low bit of red, then blue, then
            // green, three slots per pixel, starting at the top-left pixel and filling from the
            // most significant position down.
            for (int i = 0; i < 8 * 8; i++) {
                if (i % 3 == 0) {

                    if ((Color.red(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        _numBytes |= (long) (1 << ((8 * 8) - 1 - i));
                    }

                } else if (i % 3 == 1) {

                    if ((Color.blue(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        _numBytes |= (long) (1 << ((8 * 8) - 1 - i));
                    }
                } else {

                    if ((Color.green(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                        _numBytes |= (long) (1 << ((8 * 8) - 1 - i));
                    }

                    //increment pixel
                    incrementPixel(bmp.getWidth());
                }
            }

            Log.v(TAG, "numBytes:" + _numBytes);

            Log.v(TAG, "got number of bytes from overhead");

            //discard last bit of overhead pixel
            incrementPixel(bmp.getWidth());

            // toggle restarts at zero, so the payload bits begin with red on a fresh pixel. Bytes
            // are not realigned to pixels afterwards.
            int toggle = 0;

            for (int i = 0; i < _numBytes; i++) {
                char c = 0;

                // Bits fill each char from the most significant down, and every third bit moves to
                // the next pixel, so one byte spans two and two-thirds pixels.
                for (int bit = 7; bit >= 0; --bit, toggle++) {
                    if (toggle % 3 == 0) {

                        if ((Color.red(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                            c |= 1 << bit;
                        }

                    } else if (toggle % 3 == 1) {
                        if ((Color.blue(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                            c |= 1 << bit;
                        }
                    } else {
                        if ((Color.green(bmp.getPixel(pixelCol, pixelRow)) & 0x1) == 1) {
                            c |= 1 << bit;
                        }

                        //at the end of a pixel move one over
                        incrementPixel(bmp.getWidth());
                    }
                }

                baos.write(c);
            }

            // The recovered bytes become text in the default charset; this text is the Base64 key
            // passed to createPublicKey.
            return baos.toString();

        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }

        return "";
    }

    private byte[] encryptDataToBinary(String result) {

        // An odd-length input drops its last character; "1A2B" gives two bytes.
        byte[] out = new byte[result.length() / 2];

        for (int i = 0; i < result.length() / 2; i++) {
            char _a = result.charAt(i * 2);
            char _b = result.charAt(i * 2 + 1);
            out[i] = convertToByte(_a, _b);

        }
        return out;
    }

    private void incrementPixel(int width) {
        pixelCol++;

        // Wraps to the next row at the bitmap width. Reading past the last row makes getPixel
        // throw, and decryptRSAPKey catches that.
        if (pixelCol == width) {
            pixelCol = 0;
            pixelRow++;
        }
    }

    private byte[] rsaSplitCodec(Cipher cipher, byte[] datas, int keySize) {
        int maxBlock = 0;
        maxBlock = keySize / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] buff;
        int i = 0;
        try {
            // Each pass decrypts maxBlock input bytes, the last pass takes the rest, and the
            // plaintext is appended. With 256-byte blocks and 512 input bytes, there are two
            // passes, at offsets 0 and 256.
            while (datas.length > offSet) {
                if (datas.length - offSet > maxBlock) {
                    //分段加解密
                    buff = cipher.doFinal(datas, offSet, maxBlock);
                } else {
                    buff = cipher.doFinal(datas, offSet, datas.length - offSet);
                }
                out.write(buff, 0, buff.length);
                i++;
                offSet = i * maxBlock;
            }
        } catch (Exception e) {
            // A cipher failure becomes an unchecked exception, which decryptInternal catches and
            // turns into an empty result.
            throw new RuntimeException("加解密阀值为[" + maxBlock + "]的数据时发生异常", e);
        }
        byte[] resultDatas = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
        }
        return resultDatas;
    }

    public String decrypt(String data) {
        return decryptInternal(data);
    }

    /**
     * Supplies the image stream that holds the hidden key; it is requested again on every decrypt
     * call.
     */
    public abstract InputStream decryptKeyFile();

    private static void printHexString(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hex.toUpperCase(Locale.US);
        }
    }

    private int charToInt(char a) {

        // Digits map to 0-9, lowercase letters to 10-35 and uppercase letters to 36-61; any other
        // character counts as 0.
        if (a >= 48 && a <= 57) {
            return a - 48;
        } else if (a >= 97 && a <= 122) {
            return a - 87;
        } else if (a >= 65 && a <= 90) {
            return a - 29;
        } else {
            return 0;
        }
    }
}
