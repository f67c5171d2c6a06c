/*
 * Buycarnode carries one cart line: the food's id, name, unit, picture, price and cost price as
 * text, plus quantity, discount, line amount, and the printer, cooker and user it belongs to.
 * DBManager writes these fields into the buycar table and rebuilds nodes from its rows. The prices
 * are read back as text and turned into floats by getPrice and getCostPrice. Every constructor
 * sets editable and pack to "0", so those two never start null.
 */
package com.peldatix.foodmenu.data;

import java.io.Serializable;

public class Buycarnode implements Serializable {

	private static final long serialVersionUID = 1L;
	private String foodno;
	private String typeno;
	private String editable;
	private String pack;
	private String typename;
	private String name;
	/**
	 * Kept as text like price. The nine-argument constructor copies price into it, so the cost
	 * equals the sale price until setCostPrice is called.
	 */
	private String costprice;
	/**
	 * Line total exactly as the caller gives it. Nothing in this class recomputes it from price
	 * and qty, and both getPriceSum and getAmount return it.
	 */
	private float amount;
	private String price;
	private String unit;
	private String pic;
	private String remark;
	private Integer qty;
	private Integer rating;
	private Integer discount;
	private String print;
	private String cooker;
	private String hobby;
	private String userno;

	public Buycarnode() {
		editable="0";
		pack ="0";
	}

	public Buycarnode(String id) {
		foodno = id;
		editable="0";
		pack ="0";
	}

	/**
	 * Builds a node ready for DBManager.add: print gets a fixed default printer name and costprice
	 * starts equal to price. discount and cooker are not set here.
	 */
	public Buycarnode(String foodno, String name, String price, String unit,
			String pic, String userno, Integer rating, Integer qty,
			float amount) {

		this.foodno = foodno;
		this.typeno = typeno;
		this.typename = typename;
		this.name = name;
		this.price = price;
		this.costprice = price;
		this.unit = unit;
		this.pic = pic;
		this.rating = rating;
		this.qty = qty;
		this.amount = amount;
		this.remark = remark;
		this.print = "厨务打印机1";
		this.userno = userno;
		editable="0";
		pack ="0";
	}

	/**
	 * Bound directly into the qty column, where getAmount's SQL multiplies it by price for the
	 * cart total.
	 */
	public void setqty(Integer qty) {
		this.qty = qty;
	}

	public Integer getqty() {
		return qty;
	}

	public String typeno() {
		return this.typeno;
	}

	/**
	 * 
	 * @param string
	 *            商品分类编号
	 */
	public void typeno(String string) {
		this.typeno = string;
	}


	public String getfoodno() {
		return this.foodno;
	}

	/**
	 * 
	 * @param foodno
	 *            商品ID
	 */
	public void setfoodno(String foodno) {
		this.foodno = foodno;
	}

	public String typename() {
		return this.typename;
	}

	/**
	 * 
	 * @param string
	 *            商品分类名称
	 */
	public void typename(String string) {
		this.typename = string;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Parses the stored text on every call. "" gives 0; text that Float.parseFloat rejects is
	 * logged and also gives 0. So "12.5" returns 12.5f and "abc" returns 0. price must be set
	 * before this runs, since equals is called on it.
	 */
	public float getPrice() {
		float myPrice=0;
		if(price.equals("")==false){          
        	try {
        		myPrice=Float.parseFloat(price);
			} catch (Exception e) {
				e.printStackTrace();
			}                 
        }else{
		   myPrice =0;
        }		
		
		return myPrice;
	}
	
	public void setCostPrice(String price) {
		this.costprice = price;
	}
	
	/**
	 * Same parsing as getPrice, applied to costprice. DBManager stores the float result, not the
	 * text, in the costprice column.
	 */
	public float getCostPrice() {
		float myPrice=0;
		if(costprice.equals("")==false){          
        	try {
        		myPrice=Float.parseFloat(costprice);
			} catch (Exception e) {
				e.printStackTrace();
			}                 
        }else{
		   myPrice =0;
        }		
		
		return myPrice;
	}
	
	public String getUnit() { 
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}	
	

	/**
	 * 
	 * @param price
	 *            商品价格
	 */
	public void setPrice(String price) {
		this.price = price;
	}


	/**
	 * Returns amount, the same value as getAmount.
	 */
	public float getPriceSum() {
		return this.amount;
	}
	
	public String getPic() {
		return this.pic;
	}

	/**
	 * 
	 * @param pic
	 *            商品图片
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getRemark() {
		return this.remark;
	}

	/**
	 * 
	 * @param remark
	 *            备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	public String gethobby() {
		return this.hobby;
	}

	public void sethobby(String hobby) {
		this.hobby = hobby;
	}

	
	
	public Integer getRating() {
		return this.rating;
	}

	/**
	 * 
	 * @param rating
	 *            商品评级
	 */
	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public Integer getDiscount() {
		return this.discount;
	}

	/**
	 * 
	 * @param discount
	 *            商品折扣
	 */
	public void setDiscount(String discount) {
		// An empty string stores 0. Any other text goes straight to Integer.parseInt, which throws
		// on input such as "5%", so the value must be digits or empty.
		if(discount.equals("")==false){     
			this.discount=Integer.parseInt(discount);	    
        }else{
		   this.discount=0;
        }
	}

	public float getAmount() {
		return this.amount;
	}

	/**
	 * 
	 * @param amount
	 *            商品金额
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
	
	public  String getPrint(){
		return this.print;
	}
	
	public void setPrint(String print){
		this.print=print;
	
	}
	
	public String getCooker(){
		return this.cooker;
	}
	
	public void setCooker(String cooker){
		this.cooker=cooker;
	}
	
	public String getUserno(){
		return this.userno;
	}
	public void setUserno(String userno){
		this.userno = userno;
	}

	/**
	 * Held as text. DBManager binds it into the editable column and reads it back with getString.
	 */
	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}
	
	public String getPack() {
		return pack;
	}
	
	/**
	 * pack is not among the columns DBManager writes or reads, so it lives only in memory and
	 * comes back as "0" after a reload.
	 */
	public void setPack(String pack) {
		this.pack = pack;
	}	
	
}
