/*
 * Maps a scanned QR code to a target guid and asset type. It serves both as a qr_info row through
 * @Column and as JSON through Gson's @SerializedName keys. getAssetType turns the stored
 * asset_type string into the QrAssetType enum.
 */
package com.altelin.android.datamodels;

import annotations.Column;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class QrInfo {

    public static final String TABLE_NAME = "qr_info";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_QR_CODE = "qr_code";
    public static final String COLUMN_TARGET_GUID = "target_guid";
    public static final String COLUMN_ASSET_TYPE = "asset_type";

    public enum QrAssetType {
        asset, book, course, licenseset, none
    }


    /**
     * transient keeps the local row id out of Gson's JSON, so toString output and parsed objects
     * carry no id.
     */
    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    transient public int id;

    @SerializedName("user_id")
    @Column(COLUMN_USER_ID)
    public String userId;

    @SerializedName("book_id")
    @Column(COLUMN_BOOK_ID)
    public String bookId;

    @SerializedName("qr_code")
    @Column(COLUMN_QR_CODE)
    public String qrCode;

    @SerializedName("target_guid")
    @Column(COLUMN_TARGET_GUID)
    public String targetGuid;

    @SerializedName("asset_type")
    @Column(COLUMN_ASSET_TYPE)
    public String assetType;


    public QrInfo() {

    }

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_QR_CODE + " TEXT NOT NULL, " +
            COLUMN_TARGET_GUID + " TEXT NOT NULL, " +
            COLUMN_ASSET_TYPE + " TEXT NOT NULL, " +
            COLUMN_BOOK_ID + " TEXT  " +
            ")";

    /**
     * Matching is exact and case-sensitive, so "Book" or any unknown string gives none; a null
     * argument throws NullPointerException.
     */
    public static QrAssetType getAssetType(String assetType) {
        if (assetType.equals("book")) {
            return QrAssetType.book;
        } else if (assetType.equals("asset")) {
            return QrAssetType.asset;
        } else if (assetType.equals("course")) {
            return QrAssetType.course;
        } else if (assetType.equals("licenseset")) {
            return QrAssetType.licenseset;
        } else {
            return QrAssetType.none;
        }
    }

    @Override
    public String toString() {

        return new Gson().toJson(this, QrInfo.class);

    }

    /**
     * Two records are equal when bookId, targetGuid and qrCode match, ignoring id, userId and
     * assetType. This object's three compared fields must be non-null. For null or a non-QrInfo
     * argument, Object.equals returns false.
     */
    @Override
    public boolean equals(Object o) {

        if (o != null && o instanceof QrInfo){

            QrInfo qrInfo = (QrInfo)o;

            if (bookId.equals(qrInfo.bookId)
                    && targetGuid.equals(qrInfo.targetGuid)
                    && qrCode.equals(qrInfo.qrCode)
                    ){
                return true;
            }
            else {
                return false;
            }
        }
        else {

            return super.equals(o);
        }

    }
}
