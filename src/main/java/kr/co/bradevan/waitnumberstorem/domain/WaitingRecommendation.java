/*
 * Holds one review of a shop as strings: the merchant id, the reviewing member, the date, an
 * evaluation and the review text.
 */
package kr.co.bradevan.waitnumberstorem.domain;

public class WaitingRecommendation {

	public WaitingRecommendation() {
	}

	/**
	 * Fills every field except merchantId, which keeps its empty default until setMerchantId is
	 * called.
	 */
	public WaitingRecommendation(String tmpMemberId , String tmpRegisterDate , String tmpEvaluation , String tmpContent){
		this.memberId = tmpMemberId;
		this.registerDate = tmpRegisterDate;
		this.evaluation = tmpEvaluation;
		this.content = tmpContent;
	}

	private String merchantId = "";
	private String memberId = "";
	private String registerDate = "";
	/**
	 * Kept as text, so a caller that needs a numeric score has to parse it.
	 */
	private String evaluation = "";
	private String content = "";


	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
