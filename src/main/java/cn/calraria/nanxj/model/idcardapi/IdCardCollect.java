/*
 * Extends IdCard with a data source tag and the place where the card was read, copied from a
 * Location when one is given. The place fields and the data source can be overwritten afterwards
 * through the setters.
 */
package cn.calraria.nanxj.model.idcardapi;

import cn.calraria.nanxj.model.api.Location;

public class IdCardCollect extends IdCard
{

  /**
   * Starts as "1" for every new object until setDataSrc replaces it.
   */
  String dataSrc = "1";
  String longitude;
  String latitude;
  String location;

  public IdCardCollect(String cardId, String identifyCode, String chineseName, String gender, String nation, String birthday, String photo, String address, String issuingAuthority, String startDate, String endDate, Location loc)
  {
    super(cardId, identifyCode, chineseName, gender, nation, birthday, photo, address, issuingAuthority, startDate, endDate);
    // With a null Location, longitude, latitude and location all stay null.
    if (loc != null)
    {
      longitude = loc.getLongitude();
      latitude = loc.getLatitude();
      location = loc.getAddress();
    }
  }

  public void setLocation(String location)
  {
    this.location = location;
  }

  public void setLatitude(String latitude)
  {
    this.latitude = latitude;
  }

  public void setLongitude(String longitude)
  {
    this.longitude = longitude;
  }

  public void setDataSrc(String dataSrc)
  {
    this.dataSrc = dataSrc;
  }

}
