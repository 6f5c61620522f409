/*
 * Holds one order or pick-up record as nineteen fields and implements Parcelable. writeToParcel
 * flattens the fields into a Parcel in a fixed sequence, and CREATOR builds a fresh instance with
 * the no-argument constructor, then refills it through the setters in that same sequence. Getters
 * and setters are plain field access with no checks, so any value, null strings included, is
 * stored as given. Amounts and most counts are kept as strings, so nothing here calculates or
 * formats them.
 */
package com.dorvonor.china.jstx.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No constructor is declared, so CREATOR uses the implicit public no-argument one before it fills
 * the fields.
 */
public class OrderInfoModel implements Parcelable{
	private String order_form_id;      //订货单id/领货单id    orderFormId
	private String order_number;       //订货单号/领货单号   orderNumber
    private String screentone_no;      //网点公司
	private String screentone_name;    //网点公司名称
	private String create_time;        //库存最后一次更新时间    createDate
	private String update_time;        //订货日期/领货日期     orderDate
	private String user_id;            //人员id / 否
	private String name;               //人员名称 / 否
	private String order_form_cost;    //订货单总金额/领货单总金额     orderFormCost
	/**
	 * The only long field; it moves through the parcel with writeLong and readLong rather than as
	 * a string, and it is 0 when never set.
	 */
	private long timestamp;    //timestamp
	private String countProductNo;
	/**
	 * quantityTotal and returnCountTotal are the only int fields; both are 0 when unset, while the
	 * string fields start as null.
	 */
	private int quantityTotal;
	private String salesReturnCost;
	private int returnCountTotal;
	private String paymentAmount;
	private String balanceAmount;
	private String lastBalanceAmount;
	private String orderState;
	private String remark;
	public String getCountProductNo() {
		return countProductNo;
	}

	public void setCountProductNo(String countProductNo) {
		this.countProductNo = countProductNo;
	}

	public String getOrder_form_id() {
		return order_form_id;
	}
	public void setOrder_form_id(String order_form_id) {
		this.order_form_id = order_form_id;
	}
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getScreentone_no() {
		return screentone_no;
	}
	public void setScreentone_no(String screentone_no) {
		this.screentone_no = screentone_no;
	}
	public String getScreentone_name() {
		return screentone_name;
	}
	public void setScreentone_name(String screentone_name) {
		this.screentone_name = screentone_name;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrder_form_cost() {
		return order_form_cost;
	}
	public void setOrder_form_cost(String order_form_cost) {
		this.order_form_cost = order_form_cost;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getQuantityTotal() {
		return quantityTotal;
	}

	public void setQuantityTotal(int quantityTotal) {
		this.quantityTotal = quantityTotal;
	}

	public String getSalesReturnCost() {
		return salesReturnCost;
	}

	public void setSalesReturnCost(String salesReturnCost) {
		this.salesReturnCost = salesReturnCost;
	}

	public int getReturnCountTotal() {
		return returnCountTotal;
	}

	public void setReturnCountTotal(int returnCountTotal) {
		this.returnCountTotal = returnCountTotal;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public String getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(String balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	public String getLastBalanceAmount() {
		return lastBalanceAmount;
	}

	public void setLastBalanceAmount(String lastBalanceAmount) {
		this.lastBalanceAmount = lastBalanceAmount;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString returns it, so unset string fields come back as
		// null.
		dest.writeString(order_form_id);
		dest.writeString(order_number);
		dest.writeString(screentone_no);
		dest.writeString(screentone_name);
		dest.writeString(create_time);
		dest.writeString(update_time);
		dest.writeString(user_id);
		dest.writeString(name);
		dest.writeString(order_form_cost);
		dest.writeLong(timestamp);
		dest.writeString(countProductNo);
		dest.writeInt(quantityTotal);
		dest.writeString(salesReturnCost);
		dest.writeInt(returnCountTotal);
		dest.writeString(paymentAmount);
		dest.writeString(balanceAmount);
		dest.writeString(lastBalanceAmount);
		dest.writeString(orderState);
		dest.writeString(remark);
	}

	/**
	 * Parcelable requires this exact name, CREATOR, because Android looks the field up when
	 * unmarshalling.
	 */
	public static final Creator<OrderInfoModel> CREATOR = new Creator<OrderInfoModel>() {

		@Override
		public OrderInfoModel createFromParcel(Parcel source) {
			// Reads back in the same sequence as writeToParcel. For example, the tenth read is
			// readLong because the tenth value written is the timestamp, and reading a string
			// there would shift every later field.
			OrderInfoModel orderInfoModel = new OrderInfoModel();
			orderInfoModel.setOrder_form_id(source.readString());
			orderInfoModel.setOrder_number(source.readString());
			orderInfoModel.setScreentone_no(source.readString());
			orderInfoModel.setScreentone_name(source.readString());
			orderInfoModel.setCreate_time(source.readString());
			orderInfoModel.setUpdate_time(source.readString());
			orderInfoModel.setUser_id(source.readString());
			orderInfoModel.setName(source.readString());
			orderInfoModel.setOrder_form_cost(source.readString());
			orderInfoModel.setTimestamp(source.readLong());
			orderInfoModel.setCountProductNo(source.readString());
			orderInfoModel.setQuantityTotal(source.readInt());
			orderInfoModel.setSalesReturnCost(source.readString());
			orderInfoModel.setReturnCountTotal(source.readInt());
			orderInfoModel.setPaymentAmount(source.readString());
			orderInfoModel.setBalanceAmount(source.readString());
			orderInfoModel.setLastBalanceAmount(source.readString());
			orderInfoModel.setOrderState(source.readString());
			orderInfoModel.setRemark(source.readString());
			return orderInfoModel;
		}

		@Override
		public OrderInfoModel[] newArray(int size) {
			// Only allocates a null-filled array of the requested size; createFromParcel creates
			// the elements separately.
			return new OrderInfoModel[size];
		}
	};
}
