/*
 * Gets a hex identifier for an NFC card from the intent that delivered it. load first hex-encodes
 * the tag id carried in the intent. When that id is all zeros, it opens the tag as NfcB, sends a
 * SELECT command for the fixed AID and then the fixed readSN command, and uses the hex reply. The
 * connection is opened and closed within that one call, and read failures are logged and reported
 * rather than thrown.
 */
package cn.calraria.nanxj.util;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;

import com.baidu.crabsdk.CrabSDK;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReader
{
  private static final String TAG = "Nfc2IDCard_Reader";
  private static final String SELECT_APDU_HEADER = "00A40000";

  private static final byte[] readSN = {0x00, 0x36, 0x00, 0x00, 0x08};

  private static final Logger logger= LoggerFactory.getLogger(CardReader.class);
  /**
   * AID selected before the serial number is read.
   */
  private static final String ID_CARD_AID = "6002";

  private static String tagDiscovered(Tag tag)
  {
    NfcB cardTech = NfcB.get(tag);

    String cardID = null;
    String selectResponseHex = null;

    if (cardTech != null)
    {
      try
      {
        cardTech.connect();

        byte[] command = buildSelectApdu(ID_CARD_AID);
        byte[] selectResponse;
        if (cardTech != null)
        {
          selectResponse = cardTech.transceive(command);
          selectResponseHex = StringUtilsExt.byteArrayToHexString(selectResponse);
        }
        if (cardTech != null)
        {
          byte[] idRaw = cardTech.transceive(readSN);
          cardID = StringUtilsExt.byteArrayToHexString(idRaw);
        }

      } catch (Exception ex)
      {
        CrabSDK.uploadException(ex);
        logger.error("读卡异常",ex);
      } finally
      {
        try
        {
          if (cardTech != null)
          {
            cardTech.close();
          }

        } catch (IOException ex)
        {
          CrabSDK.uploadException(ex);
          logger.error("读卡异常",ex);
        }
      }
    }
    // The SELECT reply's hex is stripped from the end of the second reply only when the reply ends
    // with it; for example, "A1B2C3D49000" after a select reply "9000" becomes "A1B2C3D4".
    if (StringUtils.isNotBlank(cardID))
    {
      cardID = StringUtils.removeEnd(cardID, selectResponseHex);
    }

    // A failed or missing read yields eight zeros, which isCardId rejects.
    if (cardID == null)
    {
      cardID = "00000000";
    }

    return cardID;
  }

  public static String load(Intent intent)
  {

    String sn = StringUtilsExt.byteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
    // Only an id made entirely of zeros leads to the NfcB read; any other id is returned as it is.
    if (!isCardId(sn))
    {
      sn = tagDiscovered(
          (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
    }
    return sn;

  }

  /**
   * Build APDU for SELECT AID command. See ISO 7816-4.
   *
   * @param aid Application ID (AID) to select
   * @return APDU for SELECT AID command
   */
  public static byte[] buildSelectApdu(String aid)
  {
    // Format: [CLASS | INSTRUCTION | PARAMETER 1 | PARAMETER 2 | LENGTH | DATA]
    return StringUtilsExt.hexStringToByteArray(SELECT_APDU_HEADER +
        String.format("%02X", aid.length() / 2) + aid);
  }


  /**
   * Returns false only when the whole string is one or more '0' characters, such as "00000000".
   */
  public static boolean isCardId(String cardID)
  {
    Pattern p = Pattern.compile("^0+$");
    Matcher m = p.matcher(cardID);
    return !m.matches();
  }
}
