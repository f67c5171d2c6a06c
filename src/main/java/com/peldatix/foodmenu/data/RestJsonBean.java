package com.peldatix.foodmenu.data;

/**
 * Holds a REST reply: a success flag, a message, a code and list payloads kept as raw strings.
 */
public class RestJsonBean {
 
	/**
	 * Success has no default and may be null, unlike the string fields, which start as "".
	 */
	private Boolean  Success;
	
	private String message="";
	
	private String Code="";
	
	private String List="";
	
	private String AList="";
	
	
	public void setAList(String strAList) {
		this.AList = strAList;
	}

	public String getAList() {
		return AList;
	}	
	
	public String getList() {
		return List;
	}
	
	public void setList(String strList) {
		this.List = strList;
	}	


	public String getCode(){
		return Code;
	}
	public Boolean getSuccess() {
		return Success;
	}
	
	public String getMessage() {
		  return message;
	}
	
	public void setCode(String strCode) {
		this.Code = strCode;
	}
	
	public void setMessage(String strmessage) {
		this.message = strmessage;
	}
	
	public void setSuccess(Boolean strSuccess) {
		this.Success = strSuccess;
	}
}
