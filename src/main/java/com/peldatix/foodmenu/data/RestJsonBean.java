/*
 * Holds the fields of a REST reply: a success flag, a message, a code and two list payloads kept
 * as plain strings.
 */
package com.peldatix.foodmenu.data;

public class RestJsonBean {
 
	/**
	 * success has no default and may be null, unlike the string fields, which start as "".
	 */
	private Boolean  success;
	
	private String message="";
	
	private String code="";
	
	/**
	 * list and aList hold unparsed text, and their getters return "" until set.
	 */
	private String list="";
	
	private String aList="";
	
	
	public void setAList(String strAList) {
		this.aList = strAList;
	}

	public String getAList() {
		return aList;
	}	
	
	public String getList() {
		return list;
	}
	
	public void setList(String strList) {
		this.list = strList;
	}	


	public String getCode(){
		return code;
	}
	public Boolean getSuccess() {
		return success;
	}
	
	public String getMessage() {
		  return message;
	}
	
	public void setCode(String strCode) {
		this.code = strCode;
	}
	
	public void setMessage(String strmessage) {
		this.message = strmessage;
	}
	
	public void setSuccess(Boolean success) {
		this.success = success;
	}
}
