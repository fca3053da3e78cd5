/*
 * Adds a collection date to the IdCard fields: the constructor hands the eleven card fields to
 * IdCard, which trims the text ones, and keeps collectDate exactly as given, replaceable later
 * through setCollectDate.
 */
package cn.calraria.nanxj.model.idcardapi;

public class IdCardInfo extends IdCard
{
  String collectDate;

  public IdCardInfo(String cardId, String identifyCode, String chineseName, String gender, String nation, String birthday, String photo, String address, String issuingAuthority, String startDate, String endDate, String collectDate)
  {
    super(cardId,identifyCode,chineseName,gender,nation,birthday,photo,address,issuingAuthority,startDate,endDate);
    this.collectDate=collectDate;
  }

  public String getCollectDate()
  {
    return collectDate;
  }

  public void setCollectDate(String collectDate)
  {
    this.collectDate = collectDate;
  }
}
