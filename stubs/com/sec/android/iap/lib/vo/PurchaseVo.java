// Stand-in for Samsung IAP's purchase receipt (com.sec.android.iap.lib.vo.PurchaseVo).
package com.sec.android.iap.lib.vo;

public class PurchaseVo
{
	private final String itemId, itemName, itemPriceString, purchaseId, purchaseDate, verifyUrl;

	/**
	 * The library builds this from the store's JSON reply; this stub takes the fields directly.
	 */
	public PurchaseVo(String itemId, String itemName, String itemPriceString, String purchaseId, String purchaseDate, String verifyUrl)
	{
		this.itemId = itemId;
		this.itemName = itemName;
		this.itemPriceString = itemPriceString;
		this.purchaseId = purchaseId;
		this.purchaseDate = purchaseDate;
		this.verifyUrl = verifyUrl;
	}

	public String getItemId() { return itemId; }
	public String getItemName() { return itemName; }
	public String getItemPriceString() { return itemPriceString; }
	public String getPurchaseId() { return purchaseId; }
	public String getPurchaseDate() { return purchaseDate; }
	public String getVerifyUrl() { return verifyUrl; }

	public String dump()
	{
		return "ItemId       : " + itemId + "\nItemName     : " + itemName + "\nItemPrice    : " + itemPriceString
				+ "\nPurchaseId   : " + purchaseId + "\nPurchaseDate : " + purchaseDate + "\nVerifyUrl    : " + verifyUrl;
	}
}
