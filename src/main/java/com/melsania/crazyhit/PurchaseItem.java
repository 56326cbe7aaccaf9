/*
 * Maps an item type sent by the game to the fee code each of three carriers bills it under, from a
 * fixed table that getPurchaseItemByType searches.
 */
package com.melsania.crazyhit;

public class PurchaseItem {
	public String type;
	public String cmccFeeCode;
	public String cuccFeeCode;
	public String ctccFeeCode;

	// The fee codes stand in for the ones that each carrier issues to the game.
	private static final PurchaseItem[] ITEMS = {
		new PurchaseItem("diamond_100", "001", "011", "TOOL1"),
		new PurchaseItem("diamond_500", "002", "012", "TOOL2"),
		new PurchaseItem("unlock_all", "003", "013", "TOOL3"),
	};

	/**
	 * Private, so ITEMS holds every instance there is.
	 */
	private PurchaseItem(String type, String cmccFeeCode, String cuccFeeCode, String ctccFeeCode)
	{
		this.type = type;
		this.cmccFeeCode = cmccFeeCode;
		this.cuccFeeCode = cuccFeeCode;
		this.ctccFeeCode = ctccFeeCode;
	}

	/**
	 * Linear, case-sensitive search; an unknown or null type returns null. For example,
	 * "diamond_500" gives 002, 012 and TOOL2.
	 */
	public static PurchaseItem getPurchaseItemByType(String type)
	{
		for (PurchaseItem item : ITEMS)
		{
			if (item.type.equals(type))
			{
				return item;
			}
		}
		return null;
	}
}
