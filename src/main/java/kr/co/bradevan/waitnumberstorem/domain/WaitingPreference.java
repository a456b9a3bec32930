/*
 * Pairs a merchant id with an additionalNoti value, both strings that start empty and change only
 * through the setters.
 */
package kr.co.bradevan.waitnumberstorem.domain;

public class WaitingPreference {

	public WaitingPreference() {
	}

	private String merchantId = "";
	private String additionalNoti = "";


	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getAdditionalNoti() {
		return additionalNoti;
	}

	public void setAdditionalNoti(String additionalNoti) {
		this.additionalNoti = additionalNoti;
	}
}
