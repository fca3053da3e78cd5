/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, taking the key as a 16-character string
 * and carrying ciphertext as upper-case hex. encrypt UTF-8 encodes the text, enciphers it and
 * hex-encodes the bytes through StringUtilsExt; decrypt undoes these steps in reverse order. Both
 * build the IV the same way, so decrypt accepts what encrypt produced with the same key. main runs
 * one round trip and prints both results.
 */
package cn.calraria.nanxj.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCodecUtils
{
  private static final String CHARSET_NAME = "utf-8";
  private static final String ALGORITHM = "AES";
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  public static final String KEY = "YOUR_AES_KEY_16B";

  // 加密
  public static String encrypt(String sSrc, String sKey) throws Exception
  {
    if (sKey == null)
    {
      System.out.print("Key为空null");
      return null;
    }
    // 判断Key是否为16位
    if (sKey.length() != 16)
    {
      System.out.print("Key长度不是16位");
      return null;
    }
    // The length check counts characters, but the key used is their UTF-8 bytes: 16 ASCII
    // characters give the 16 bytes of an AES-128 key, while non-ASCII characters give more bytes.
    byte[] raw = sKey.getBytes(CHARSET_NAME);
    SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    // 全零向量
    IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

    // Padding rounds up to whole 16-byte blocks, so the 6 UTF-8 bytes of "张三" become 16 bytes,
    // that is 32 hex characters.
    byte[] encryptedBytes = cipher.doFinal(sSrc.getBytes(CHARSET_NAME));

    return StringUtilsExt.byteArrayToHexString(encryptedBytes).toUpperCase();
  }


  // 解密
  public static String decrypt(String sSrc, String sKey) throws Exception
  {
    // Every failure here, from a bad key to malformed hex or bad padding, is printed and turned
    // into a null result, so callers must check for null.
    try
    {
      // 判断Key是否正确
      if (sKey == null)
      {
        System.out.print("Key为空null");
        return null;
      }
      // 判断Key是否为16位
      if (sKey.length() != 16)
      {
        System.out.print("Key长度不是16位");
        return null;
      }
      byte[] raw = sKey.getBytes(CHARSET_NAME);
      SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      // 全零向量
      IvParameterSpec iv = new IvParameterSpec(new byte[16]);
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

      byte[] encryptedBytes = StringUtilsExt.hexStringToByteArray(sSrc);

      try
      {
        byte[] original = cipher.doFinal(encryptedBytes);
        return new String(original, CHARSET_NAME);
      } catch (Exception e)
      {
        System.out.println(e.toString());
        return null;
      }
    } catch (Exception ex)
    {
      System.out.println(ex.toString());
      return null;
    }
  }

  public static void main(String[] args) throws Exception
  {
    /*
     * 此处使用AES-128-CBC加密模式，key需要为16位。
     */
    String cKey = "YOUR_AES_KEY_16B";
    // 需要加密的字串
    String cSrc = "张三";
    // 加密
    String enString = AESCodecUtils.encrypt(cSrc, cKey);
    System.out.println(enString);

    // 解密
    String DeString = AESCodecUtils.decrypt(enString, cKey);
    System.out.println(DeString);
  }

}
