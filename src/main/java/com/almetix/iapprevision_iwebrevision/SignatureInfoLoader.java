/*
 * Fetches a document's signature records and turns them into per-field entries that hold signer
 * names and signature bitmaps. getSignListByRecordId2 sends a SIGNATUREINFO request for the
 * document. loadSignatures then sends one LOADSIGNATURE request per returned row, and
 * buildFieldEntity parses each reply into a FieldEntity keyed by the row's record id. Request
 * details travel through the static RevisionConfig fields, and the address comes from
 * RevisionParams.serverUrl, which RevisionBase.setServerUrl fills. A lazily created singleton
 * keeps the raw response of the last failed SIGNATUREINFO request.
 */
package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.almetix.iapprevision.FieldItem;

/**
 * Android端获取签名信息类(包括我的签名、所有签名等)
 */
public class SignatureInfoLoader {
    /** 单例实例 */
    private static SignatureInfoLoader instance;
    /** 获取到的最后响应字符串 */
    private String lastResponse;

    /** 构造方法 */
    private SignatureInfoLoader() { }

    /**
     * 获得该实例对象
     * @return 返回所构造的类实例
     */
    public static SignatureInfoLoader getInstance(){
        if(instance == null){
            instance = new SignatureInfoLoader();
        }
        return instance;
    }

    /**
     * 解析文档编号列表内容
     * @param data 所要解析的内容字符串
     * @return 返回所需要的文档编号列表
     */
    public List<String> parseList(String data){
        return iAppRevisionCommon.getInstance().loadDocList(data);
    }

    /**
     * 获取该文档的签批列表集合
     * @param docID 该文档编码
     * @param revisionTime 签批时间
     * @param myName 此签批的最终用户
     * @return 返回从后台获取的该文档的签批列表
     */
    public Map<String, com.almetix.iapprevision_iwebrevision.FieldEntity> getSignListByRecordId2(String docID, String revisionTime, String myName) {
        String data = "";
        // Time and document id go through the static RevisionConfig before the request. An
        // exception is logged even with debugging off and leaves data empty for the check below.
        RevisionConfig.revisionTime = revisionTime;
        RevisionConfig.docId = docID;
        try {
            RequestClient client = new RequestClient(RevisionParams.serverUrl);
            data = client.execute(client, "SIGNATUREINFO");
        } catch (Exception e) {
            Log.e(RevisionBase.LOG_TAG, "getSignListByRecordId():" + e.toString());
        }
        if(RevisionBase.debugEnabled) Log.d(RevisionBase.LOG_TAG, "SIGNATUREINFO 返回的数据：" + data);
        if (iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(data)) {
            return loadSignatures(revisionTime, myName, data);
        } else {
            // lastResponse changes only on failure, so after a success it still holds an older
            // failed response.
            lastResponse = data;
            return null;
        }
    }

    /**
     * 获取该文档对应的所有的签批域名和对应域名具体签批信息集合
     * @param revisionTime 签批时间
     * @param myName 该最终用户
     * @param tempStr 签批所有域名(不包括域名所对应的签批详情信息)
     * @return 返回该文档最终签批集合
     */
    private Map<String, FieldEntity> loadSignatures(String revisionTime, String myName, String tempStr) {
        // Each row is read as "recordId,signerName". For example, "FieldA,userB" gives key FieldA
        // and signer userB, while a row without a comma gives an empty signer name.
        List<String> signatureList = RevisionImageBuilder.getInstance().splitIntoRows(tempStr, 2, "\r\n");
        Map<String, FieldEntity> hTable = new HashMap<String, FieldEntity>();
        for (int i = 0; i < signatureList.size(); i++) {
            String signature = signatureList.get(i);
            String[] strSplit = signature.split(",");
            String recordId = "";
            if (strSplit.length > 0) {
                recordId = strSplit[0];
            }
            String signerName = "";
            if (strSplit.length > 1) {
                signerName = strSplit[1];
            }
            String dataLoadSignature = "";
            // Both fields are set for each row before its LOADSIGNATURE request, and the record id
            // goes in as the client parameter.
            RevisionConfig.revisionTime = revisionTime;
            RevisionConfig.signerName = signerName;
            try {
                RequestClient client = new RequestClient(RevisionParams.serverUrl);
                client.setParam(recordId);
                dataLoadSignature = client.execute(client, "LOADSIGNATURE");
            } catch (Exception e) {
                Log.e(RevisionBase.LOG_TAG, "loadSignature():" + e.toString());
            }
            if(RevisionBase.debugEnabled) Log.d(RevisionBase.LOG_TAG, "LOADSIGNATURE 获取到的数据 = " + dataLoadSignature);
            // Rows whose reply fails the check are skipped, so the map can hold fewer entries than
            // there are rows; a repeated record id replaces the earlier entry.
            if (iAppRevisionCommon.getInstance().isSuccessAndSetErrorCode(dataLoadSignature)) {
                hTable.put(recordId, buildFieldEntity(recordId, dataLoadSignature, myName));
            } else {
                if(RevisionBase.debugEnabled) Log.e(RevisionBase.LOG_TAG, RevisionBase.lastErrorCode + ",区域" + recordId + "数据未能正常获取");
            }
        }
        return hTable;
    }

    /**
     * 构造FieldEntity
     * @param fieldName 该field域名
     * @param data 该field域名数据(相同的最终用户信息有所不同)
     * @param userName 该最终用户
     * @return 该FieldEntity对象
     */
    private FieldEntity buildFieldEntity(String fieldName, String data, String userName) {
        // The reply is turned into bytes by Base64Decoder using GBK and the given alphabet, then
        // read as a Properties list.
        byte[] decodeToBytes = Base64Decoder.decode(data, "GBK", "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");// 对数据进行Base64解码
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decodeToBytes);
        Properties properties = null;
        try {
            properties = new Properties();
            // Properties.load reads the stream as ISO 8859-1. That is why each user name below is
            // re-encoded with ISO8859-1 and decoded as GBK to recover its text.
            properties.load(byteArrayInputStream);
        } catch (IOException e1) {
            // A load failure is only logged; properties keeps whatever was read before it, and the
            // method continues.
            Log.e(RevisionBase.LOG_TAG, "Properties load error:" + e1.toString());
        }
        String userList = "";
        boolean writeFlag = true;// 默认为第一次签名，可以签名
        List<FieldItem> itemList = null;
        // userList is assigned inside the condition, so a missing UserList leaves it null and an
        // empty one leaves it empty; in both cases itemList stays null.
        if (properties != null && !TextUtils.isEmpty(userList = properties.getProperty("UserList"))) {// 可以获取到UserList属性
            itemList = new ArrayList<FieldItem>();
            String[] strUser = userList.split(",");
            for (int j = 0; j < strUser.length; j++) {
                // Empty entries, such as the middle of "a,,b", are skipped.
                if (!strUser[j].equals("")) {
                    String userWe = "";// 临时存放user列表中的转码后的数据
                    try {
                        userWe = new String(strUser[j].getBytes("ISO8859-1"), "gbk");// 转码
                        Log.i(RevisionBase.LOG_TAG, userName + ":User:" + userWe);
                        // writeFlag becomes false when the given user already appears in UserList.
                        if (userWe.equals(userName)) {
                            writeFlag = false;
                        }
                    } catch (UnsupportedEncodingException ex) {
                        // On an encoding error userWe stays empty, and the item is still added
                        // under that empty name.
                        Log.e(RevisionBase.LOG_TAG, ex.toString() + "");
                    }
                    RequestClient handler = new RequestClient(RevisionParams.serverUrl);
                    // The image is looked up under the raw, unconverted name as it appears in the
                    // properties. A value that BitmapFactory cannot decode gives a null bitmap in
                    // the item.
                    String strOneUser = properties.getProperty(strUser[j]);// 使用字符串对象记录获取到的第j个user对应的FIELDVALUE
                    byte[] oneBmpByte = handler.decodeToBytes(strOneUser);// 使用字节数组对象oneBmpByte记录正确解码后的数据
                    ByteArrayInputStream bais = new ByteArrayInputStream(oneBmpByte);// 新建一个字节数组输入流，用于存放解析出来的二进制数据
                    Bitmap oneBitmap = BitmapFactory.decodeStream(bais);// 将解析到的数据转化为Bitmap对象
                    Log.d("devlog", "decode_bitmap = " + oneBitmap);
                    itemList.add(new FieldItem(userWe, oneBitmap));// 将解码转码后的user名称和对应的签名图片组装成FieldItem，并将其添加到列表中
                }
            }
        }
        return new FieldEntity(fieldName, userList, writeFlag, itemList, properties);
    }

    /**
     * 获得该指定域名具有所有签批的信息列表集合
     * @param fieldName 域名
     * @param data 该域名对应签批的带签名图片编码的信息
     * @param userName 该最终用户
     * @return 该域名对应所有不同人的签批的对象集合
     */
    public List<FieldItem> getUserList(String fieldName, String data, String userName){
        // Builds the whole FieldEntity, including the write flag for userName, and returns only
        // its items; fieldName is only passed to the entity constructor.
        FieldEntity entity = buildFieldEntity(fieldName, data, userName);
        return entity.getItems();
    }

    /**
     * 获取签名信息
     * @param userName 该用户的名称
     * @return 返回该签名信息
     */
    public FieldData getSignatureInfo(String userName) {
        return iAppRevisionCommon.getInstance().parseRevision(userName);
    }

    /**
     * 获得最后一次获取的签批相关信息
     * @return 获得最后一次获取的签批相关信息
     */
    public String getLastResponse(){
        return lastResponse;
    }
}
