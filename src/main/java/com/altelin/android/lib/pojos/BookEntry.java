/*
 * Carries a book record and a list of items, each item with its own dates, positions and purchase
 * details, and serializes the whole tree to JSON with Gson. The book constructor fills only the
 * book-level fields, so items stays null until it is assigned directly. PurchaseOptions is an
 * inner, non-static class, so an instance needs an enclosing BookEntry, while BookItem keeps its
 * purchase options as a plain string.
 */
package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

import java.util.List;

public class BookEntry {

	/**
	 * Static nested, so it can be built without a BookEntry; the constructor does not set type.
	 */
	public static class BookItem {

		public String type;

		public BookItem(String itemId,
		      long itemStartDate, long itemEndDate, String itemType,
		      String purchaseOptions, String prerequisite, long startPosition,
		      long endPosition, int numberOfTimes, String assignedVia,
		      boolean onStore, String purchasedGuid, String itemPurchaseTime) {
			this.itemId = itemId;
			this.itemStartDate = itemStartDate;
			this.itemEndDate = itemEndDate;
			this.itemType = itemType;
			this.purchaseOptions = purchaseOptions;
			this.prerequisite = prerequisite;
			this.startPosition = startPosition;
			this.endPosition = endPosition;
			this.numberOfTimes = numberOfTimes;
			this.assignedVia = assignedVia;
			this.onStore = onStore;
			this.purchasedGuid = purchasedGuid;
			this.itemPurchaseTime = itemPurchaseTime;

		}

		public String itemId;
		public long itemStartDate;
		public long itemEndDate;
		public String itemType;
		public String purchaseOptions;
		public String prerequisite;
		public long startPosition;
		public long endPosition;
		public int numberOfTimes;
		public String assignedVia;
		public boolean onStore;
		public String purchasedGuid;
		public String itemPurchaseTime;
	}

	public class PurchaseOptions {
		public long price;
		public String currency;
		public String duration;
	}

	public String bookId;
	public String bookName;
	public String bookUrl;
	public String bookHash;
	public long bookSize;
	public String bookKey;
	public long bookStartDate;
	public long bookEndDate;
	public String assignedVia;
	public boolean onStore;
	public String purchasedGuid;
	public String bookPurchaseTime;
	public String updatedAt;
	/**
	 * Null after construction, since the constructor takes no items.
	 */
	public List<BookItem> items;

	public BookEntry(String bookId,
	      String bookName, String bookUrl, String bookHash,
	      long bookSize, String bookKey, long bookStartDate,
	      long bookEndDate, String assignedVia, boolean onStore,
	      String purchasedGuid, String bookPurchaseTime,
	      String updatedAt) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookUrl = bookUrl;
		this.bookHash = bookHash;
		this.bookSize = bookSize;
		this.bookKey = bookKey;
		this.bookStartDate = bookStartDate;
		this.bookEndDate = bookEndDate;
		this.assignedVia = assignedVia;
		this.onStore = onStore;
		this.purchasedGuid = purchasedGuid;
		this.bookPurchaseTime = bookPurchaseTime;
		this.updatedAt = updatedAt;

	}

	/**
	 * Default Gson skips null fields, so an unset items list or type is absent from the output
	 * rather than written as null.
	 */
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
