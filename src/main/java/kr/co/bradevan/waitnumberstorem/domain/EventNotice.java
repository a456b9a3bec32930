/*
 * Holds one shop event notice as strings, plus a Bitmap kept apart from its image URL. Every text
 * field starts as an empty string rather than null. The full constructor fills each text field
 * from its parameters in order, while the no-argument constructor leaves the defaults for the
 * setters to change, as the notice tests do before posting.
 */
package kr.co.bradevan.waitnumberstorem.domain;

import android.graphics.Bitmap;

public class EventNotice {

	public EventNotice() {
	}

	/**
	 * Parameters map one to one, in order, to the fields below; a null argument replaces the empty
	 * default with null.
	 */
	public EventNotice(String tmpIdWaitingEvents , String tmpMerchantId , String tmpCompanyName , String tmpSubject , String tmpContent , String tmpImageFileUrl , String tmpRegisterDate){
		this.idWaitingEvents = tmpIdWaitingEvents;
		this.merchantId = tmpMerchantId;
		this.companyName = tmpCompanyName;
		this.subject = tmpSubject;
		this.content = tmpContent;
		this.imageFileUrl = tmpImageFileUrl;
		this.registerDate = tmpRegisterDate;
	}

	private String idWaitingEvents = "";
	private String merchantId = "";
	private String companyName = "";
	private String subject = "";
	private String content = "";
	private String imageFileUrl = "";
	/**
	 * Stored as given; the notice list tests expect processNoticeData to rewrite the server's date
	 * into twelve-hour text, or into empty text when the date has no time.
	 */
	private String registerDate = "";
	/**
	 * Neither constructor sets it, so it is null until setImageFile is called.
	 */
	private Bitmap imageFile;


	public String getIdWaitingEvents() {
		return idWaitingEvents;
	}

	public void setIdWaitingEvents(String idWaitingEvents) {
		this.idWaitingEvents = idWaitingEvents;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageFileUrl() {
		return imageFileUrl;
	}

	public void setImageFileUrl(String imageFileUrl) {
		this.imageFileUrl = imageFileUrl;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public Bitmap getImageFile() {
		return imageFile;
	}

	public void setImageFile(Bitmap imageFile) {
		this.imageFile = imageFile;
	}
}
