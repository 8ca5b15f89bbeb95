package com.zalterix.log.alert;

import java.io.Serializable;

/**
 * Pairs an extra name with a value of any type for Alert.getVarIntent, which copies into an Intent
 * only the values whose types it recognises.
 */
public class JumpIntentParam implements Serializable{
	
	public JumpIntentParam(String pname, Object pvalue) {
		super();
		this.pname = pname;
		this.pvalue = pvalue;
	}
	private static final long serialVersionUID = -3965801301450867212L;
	
	public String pname;
	public Object pvalue;
	
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public Object getPvalue() {
		return pvalue;
	}
	public void setPvalue(Object pvalue) {
		this.pvalue = pvalue;
	}
	
	
}
