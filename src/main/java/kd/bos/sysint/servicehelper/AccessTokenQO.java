/*
 * Holds a flat set of string values, one private field per value, each starting as null and
 * reachable only through a public getter and setter pair. Nothing in the class validates, trims or
 * derives a value, so a getter returns exactly what the last setter call stored, or null if that
 * setter was never called. Callers fill the object field by field after the no-argument
 * constructor, so a partly filled instance is legal and readers must expect null in any field. The
 * class keeps no static state, and setters can be called in any order.
 */
package kd.bos.sysint.servicehelper;

/**
 * Plain mutable holder with no equals, hashCode or toString of its own, so two instances holding
 * the same values compare unequal and print in the default Object form.
 */
public class AccessTokenQO {
	/**
	 * The empty constructor sets nothing, and every field keeps its null initializer until a
	 * setter assigns it.
	 */
	public AccessTokenQO(){

	}

	private String authCode = null;

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	private String clientId = null;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	private String customerLevel = null;

	public void setCustomerLevel(String customerLevel) {
		this.customerLevel = customerLevel;
	}

	private String customerName = null;

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	private String erpEmail = null;

	public void setErpEmail(String erpEmail) {
		this.erpEmail = erpEmail;
	}

	private String erpId = null;

	public void setErpId(String erpId) {
		this.erpId = erpId;
	}

	private String erpName = null;

	public void setErpName(String erpName) {
		this.erpName = erpName;
	}

	private String erpPhone = null;

	public void setErpPhone(String erpPhone) {
		this.erpPhone = erpPhone;
	}

	private String prodCategoryCode = null;

	public void setProdCategoryCode(String prodCategoryCode) {
		this.prodCategoryCode = prodCategoryCode;
	}

	private String prodClientType = null;

	public void setProdClientType(String prodClientType) {
		this.prodClientType = prodClientType;
	}

	private String prodDeployWay = null;

	public void setProdDeployWay(String prodDeployWay) {
		this.prodDeployWay = prodDeployWay;
	}

	private String prodDomain = null;

	public void setProdDomain(String prodDomain) {
		this.prodDomain = prodDomain;
	}

	private String prodInstCode = null;

	public void setProdInstCode(String prodInstCode) {
		this.prodInstCode = prodInstCode;
	}

	private String prodName = null;

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	private String prodSN = null;

	public void setProdSN(String prodSN) {
		this.prodSN = prodSN;
	}

	private String prodSoftcode = null;

	public void setProdSoftcode(String prodSoftcode) {
		this.prodSoftcode = prodSoftcode;
	}

	private String prodVersion = null;

	public void setProdVersion(String prodVersion) {
		this.prodVersion = prodVersion;
	}

	private String serviceEndDate = null;

	public void setServiceEndDate(String serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	private String uid = null;

	public void setUid(String uid) {
		this.uid = uid;
	}

	private String userRole = null;

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	private String userSource = null;

	public void setUserSource(String userSource) {
		this.userSource = userSource;
	}

	/**
	 * extParam is one opaque string stored as given; any structure inside it is left to the code
	 * that reads it.
	 */
	private String extParam = null;

	public void setExtParam(String extParam) {this.extParam=extParam;}
	public String getExtParam(){return this.extParam;}

	public String getUid() {
		return this.uid;
	}

	public String getClientId() {
		return this.clientId;
	}

	public String getAuthCode() {
		return this.authCode;
	}

	public String getErpName() {
		return this.erpName;
	}

	public String getErpId() {
		return this.erpId;
	}

	public String getErpPhone() {
		return this.erpPhone;
	}

	public String getErpEmail() {
		return this.erpEmail;
	}

	public String getProdInstCode() {
		return this.prodInstCode;
	}

	public String getProdSN() {
		return this.prodSN;
	}

	public String getProdName() {
		return this.prodName;
	}

	public String getProdVersion() {
		return this.prodVersion;
	}

	public String getProdCategoryCode() {
		return this.prodCategoryCode;
	}

	public String getProdDeployWay() {
		return this.prodDeployWay;
	}

	public String getProdClientType() {
		return this.prodClientType;
	}

	public String getServiceEndDate() {
		return this.serviceEndDate;
	}

	public String getUserSource() {
		return this.userSource;
	}

	public String getCustomerLevel() {
		return this.customerLevel;
	}

	public String getUserRole() {
		return this.userRole;
	}

	public String getProdSoftcode() {
		return this.prodSoftcode;
	}

	public String getCustomerName() {
		return this.customerName;
	}

	public String getProdDomain() {
		return this.prodDomain;
	}

	/**
	 * ip and userAgent are declared after the other fields but behave the same way: null until
	 * set, and stored without checks.
	 */
	private String ip = null;

	public String getIp() {
		return this.ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	private String userAgent = null;

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/**
	 * dataCenterCode follows the same rule; its getter reads the field without this, which returns
	 * the same value.
	 */
	private String dataCenterCode = null;

	public String getDataCenterCode() {
		return dataCenterCode;
	}

	public void setDataCenterCode(String dataCenterCode) {
		this.dataCenterCode = dataCenterCode;
	}
}
