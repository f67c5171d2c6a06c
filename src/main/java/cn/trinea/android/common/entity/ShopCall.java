package cn.trinea.android.common.entity;

/**
 * EventBus event posted after a dish is added to the cart (userdata.buycarList is already updated).
 * Receivers recompute the cart bar from userdata.buycarList.
 */
public class ShopCall {
	/** Unit price of the added dish. */
	public final float amount;
	/** Every poster passes true for both flags. */
	public final boolean isAdd;
	/** Number of items added. */
	public final int count;
	/**
	 * Travels with the event only; receivers rebuild the cart bar from userdata.buycarList, not
	 * from these fields.
	 */
	public final boolean isRefresh;

	public ShopCall(float amount, boolean isAdd, int count, boolean isRefresh) {
		this.amount = amount;
		this.isAdd = isAdd;
		this.count = count;
		this.isRefresh = isRefresh;
	}
}
