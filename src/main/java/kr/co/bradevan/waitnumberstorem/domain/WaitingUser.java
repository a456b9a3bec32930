/*
 * Plain data holder for one waiting-list entry: each field is reached through a getter and setter
 * pair, with no validation or logic. Most values, including the waiting number, the dates and the
 * Yn flags, are kept as Strings. Both constructors assign the same eleven positional String
 * arguments, and the second also sets firstItem.
 */
package kr.co.bradevan.waitnumberstorem.domain;

public class WaitingUser {

	/**
	 * Leaves every field at its declared default: empty strings, showCancelBtnYn false, and
	 * firstItem plus the two additionalNoti fields null.
	 */
	public WaitingUser() {
	}

	/**
	 * All eleven parameters are Strings matched by position, so swapping two, such as registerDate
	 * and modifyDate, still compiles. firstItem stays null, and certiNum, inputText and the
	 * idWaitingUsers flags keep their defaults.
	 */
	public WaitingUser(String tmpIdWaitingUsers,  String tmpUserName , String tmpQrCode ,
					   String tmpPhoneNumber , String tmpNumberWaiting , String tmpCompanion ,
					   String tmpAdmissionYn , String tmpNextTurnYn , String tmpActivateYn ,
					   String tmpRegisterDate , String tmpModifyDate ){
		this.idWaitingUsers = tmpIdWaitingUsers;
		this.userName = tmpUserName;
		this.qrCode = tmpQrCode;
		this.phoneNumber = tmpPhoneNumber;
		this.numberWaiting = tmpNumberWaiting;
		this.companion = tmpCompanion;
		this.admissionYn = tmpAdmissionYn;
		this.nextTurnYn = tmpNextTurnYn;
		this.activateYn = tmpActivateYn;
		this.registerDate = tmpRegisterDate;
		this.modifyDate = tmpModifyDate;
	}

	/**
	 * Makes the same assignments as the eleven-argument form, plus firstItem, the only constructor
	 * that sets it.
	 */
	public WaitingUser(String tmpIdWaitingUsers,  String tmpUserName , String tmpQrCode ,
					   String tmpPhoneNumber , String tmpNumberWaiting , String tmpCompanion ,
					   String tmpAdmissionYn , String tmpNextTurnYn , String tmpActivateYn ,
					   String tmpRegisterDate , String tmpModifyDate , Boolean tmpFirstItem){
		this.idWaitingUsers = tmpIdWaitingUsers;
		this.userName = tmpUserName;
		this.qrCode = tmpQrCode;
		this.phoneNumber = tmpPhoneNumber;
		this.numberWaiting = tmpNumberWaiting;
		this.companion = tmpCompanion;
		this.admissionYn = tmpAdmissionYn;
		this.nextTurnYn = tmpNextTurnYn;
		this.activateYn = tmpActivateYn;
		this.registerDate = tmpRegisterDate;
		this.modifyDate = tmpModifyDate;
		this.firstItem = tmpFirstItem;
	}

	/**
	 * Field initializers run before either constructor body, so constructor arguments, including
	 * null, overwrite these empty defaults.
	 */
	private String idWaitingUsers = "";
	private String userName = "";
	private String qrCode = "";
	private String phoneNumber = "";
	private String numberWaiting = "";
	private String companion = "";
	private String admissionYn = "";
	private String nextTurnYn = "";
	private String activateYn = "";
	private String modifyDate = "";
	private String registerDate = "";
	/**
	 * No constructor sets these two; only setCertiNum and setInputText change them.
	 */
	private String certiNum = "";
	private String inputText = "";

	private String idWaitingUsersAdmissionYn = "";		//해당 고객 입장여부
	private String idWaitingUsersNextTurnYn = "";		//해당 고객에게 먼저 순번이 있는지 여부 Y or N
	private Boolean showCancelBtnYn = false;			//해당아이템 대기취소버튼을 위해 show or hide 필드
	/**
	 * Boxed and uninitialized, so it is null unless set. Unboxing it in a condition then throws
	 * NullPointerException.
	 */
	private Boolean firstItem;

	/**
	 * These two have no initializer, so unlike the other Strings they start as null rather than
	 * empty.
	 */
	private String additionalNotiUserId;			//어떤사람 순번이다. 알려주는 용도
	private String additionalNotiUserTurn;			//어떤사람 순번 넘버이다. 알려주는 용도


	public String getIdWaitingUsers() {
		return idWaitingUsers;
	}

	/**
	 * Stores the argument as given with no checks, so null replaces the empty default. The other
	 * setters behave the same way.
	 */
	public void setIdWaitingUsers(String idWaitingUsers) {
		this.idWaitingUsers = idWaitingUsers;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getNumberWaiting() {
		return numberWaiting;
	}

	public void setNumberWaiting(String numberWaiting) {
		this.numberWaiting = numberWaiting;
	}

	public String getCompanion() {
		return companion;
	}

	public void setCompanion(String companion) {
		this.companion = companion;
	}

	public String getAdmissionYn() {
		return admissionYn;
	}

	public void setAdmissionYn(String admissionYn) {
		this.admissionYn = admissionYn;
	}

	public String getNextTurnYn() {
		return nextTurnYn;
	}

	public void setNextTurnYn(String nextTurnYn) {
		this.nextTurnYn = nextTurnYn;
	}

	public String getActivateYn() {
		return activateYn;
	}

	public void setActivateYn(String activateYn) {
		this.activateYn = activateYn;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}

	/**
	 * Returns the boxed value as stored, which may be null.
	 */
	public Boolean getFirstItem(){
		return firstItem;
	}

	public void setFirstItem(Boolean firstItem){
		this.firstItem = firstItem;
	}

	public String getCertiNum() {
		return certiNum;
	}

	public void setCertiNum(String certiNum) {
		this.certiNum = certiNum;
	}

	public String getInputText() {
		return inputText;
	}

	public void setInputText(String inputText) {
		this.inputText = inputText;
	}

	public String getIdWaitingUsersAdmissionYn() {
		return idWaitingUsersAdmissionYn;
	}

	public void setIdWaitingUsersAdmissionYn(String idWaitingUsersAdmissionYn) {
		this.idWaitingUsersAdmissionYn = idWaitingUsersAdmissionYn;
	}

	public String getIdWaitingUsersNextTurnYn() {
		return idWaitingUsersNextTurnYn;
	}

	public void setIdWaitingUsersNextTurnYn(String idWaitingUsersNextTurnYn) {
		this.idWaitingUsersNextTurnYn = idWaitingUsersNextTurnYn;
	}

	public Boolean getShowCancelBtnYn() {
		return showCancelBtnYn;
	}

	public void setShowCancelBtnYn(Boolean showCancelBtnYn) {
		this.showCancelBtnYn = showCancelBtnYn;
	}

	public String getAdditionalNotiUserId() {
		return additionalNotiUserId;
	}

	public void setAdditionalNotiUserId(String additionalNotiUserId) {
		this.additionalNotiUserId = additionalNotiUserId;
	}

	public String getAdditionalNotiUserTurn() {
		return additionalNotiUserTurn;
	}

	public void setAdditionalNotiUserTurn(String additionalNotiUserTurn) {
		this.additionalNotiUserTurn = additionalNotiUserTurn;
	}
}
