/*
 * Holds one shop account as strings: merchant id, password, the boss's and the company's names,
 * and three evaluation fields. The only constructor takes no arguments, so every field stays an
 * empty string until its setter is called.
 */
package kr.co.bradevan.waitnumberstorem.domain;

public class WaitingNumberStore {

	public WaitingNumberStore() {
	}

	private String merchantId = "";
	private String password = "";
	private String bossName = "";
	private String companyName = "";
	/**
	 * The evaluation values are text as well, so a caller doing arithmetic with them has to parse
	 * them first.
	 */
	private String evaluationTotal = "";
	private String evaluationCount = "";
	private String evaluationValue = "";


	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBossName() {
		return bossName;
	}

	public void setBossName(String bossName) {
		this.bossName = bossName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getEvaluationTotal() {
		return evaluationTotal;
	}

	public void setEvaluationTotal(String evaluationTotal) {
		this.evaluationTotal = evaluationTotal;
	}

	public String getEvaluationCount() {
		return evaluationCount;
	}

	public void setEvaluationCount(String evaluationCount) {
		this.evaluationCount = evaluationCount;
	}

	public String getEvaluationValue() {
		return evaluationValue;
	}

	public void setEvaluationValue(String evaluationValue) {
		this.evaluationValue = evaluationValue;
	}
}
