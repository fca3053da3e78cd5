/*
 * Holds one identity card's fields as plain strings, set once through the constructor and read
 * through getters; only the card id can be changed later, through setCardId. IdCardCollect and
 * IdCardInfo pass their shared fields up through this constructor.
 */
package cn.calraria.nanxj.model.idcardapi;

public class IdCard
{

  String cardId;
  String identifyCode;
  String chineseName;
  String gender;
  String nation;
  String birthday;
  String photo;
  String address;
  String issuingAuthority;
  String startDate;
  String endDate;

  /**
   * Name, gender, nation, address and issuing authority are trimmed, so " 张三 " is stored as "张三";
   * a null argument leaves that field null. Id, code, photo and the dates are stored as given.
   */
  public IdCard(String cardId, String identifyCode, String chineseName, String gender, String nation, String birthday, String photo, String address, String issuingAuthority, String startDate, String endDate)
  {
    this.cardId = cardId;
    this.identifyCode = identifyCode;
    if (chineseName != null) this.chineseName = chineseName.trim();
    if (gender != null) this.gender = gender.trim();
    if (nation != null) this.nation = nation.trim();
    this.birthday = birthday;
    this.photo = photo;
    if (address != null) this.address = address.trim();
    if (issuingAuthority != null) this.issuingAuthority = issuingAuthority.trim();
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public String getCardId() { return cardId; }
  public String getIdentifyCode() { return identifyCode; }
  public String getChineseName() { return chineseName; }
  public String getGender() { return gender; }
  public String getNation() { return nation; }
  public String getBirthday() { return birthday; }
  public String getPhoto() { return photo; }
  public String getAddress() { return address; }
  public String getIssuingAuthority() { return issuingAuthority; }
  public String getStartDate() { return startDate; }
  public String getEndDate() { return endDate; }

  public void setCardId(String cardId)
  {
    this.cardId = cardId;
  }
}
