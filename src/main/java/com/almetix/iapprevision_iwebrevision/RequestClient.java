/*
 * Collects a command's form fields through the setters, and execute puts them after COMMAND and
 * the RevisionConfig session values, posts the form to this client's url and returns the reply
 * text. The fields and lastError used are those of the client passed to execute, while the address
 * comes from this instance and the timeouts from RevisionBase. A status of 400 or more stores the
 * status and body in that client's lastError.
 */
package com.almetix.iapprevision_iwebrevision;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Posts one command of the revision server (server.do) as a form: COMMAND, the session values of
 * RevisionConfig and the fields set on this client. The reply body is the result.
 */
class RequestClient {
    private final String url;
    /**
     * Insertion-ordered, so the form lists fields in the order they were first set. Setting a
     * field again replaces its value in place.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();
    private String lastError = "";

    RequestClient(String url) {
        this.url = url;
    }

    void setParam(String param) { fields.put("PARAM", param); }
    void setDocType(String docType) { fields.put("DOCTYPE", docType); }
    void setFieldName(String fieldName) { fields.put("FIELDNAME", fieldName); }
    void setSignerName(String signerName) { fields.put("SIGNER", signerName); }
    void setImagePath(String imagePath) { fields.put("IMAGE", imagePath); }
    void setFieldValue(String fieldValue) { fields.put("FIELDVALUE", fieldValue); }
    void setPageNo(String pageNo) { fields.put("PAGENO", pageNo); }
    void setBounds(String bounds) { fields.put("BOUNDS", bounds); }
    void setRemark(String remark) { fields.put("REMARK", remark); }
    void setExtraData(String extraData) { fields.put("EXTRADATA", extraData); }
    void setRevisionDocId(String revisionDocId) { fields.put("REVISIONDOCID", revisionDocId); }
    void setUserId(String userId) { fields.put("USERID", userId); }
    void setRecordId(String recordId) { fields.put("RECORDID", recordId); }
    void setSignatureIds(String signatureIds) { fields.put("SIGNATUREIDS", signatureIds); }

    String getLastError() {
        return lastError;
    }

    /**
     * A null becomes empty input, which decodes to an empty array. Otherwise the standard alphabet
     * of Base64Decoder applies, and characters outside it are skipped.
     */
    byte[] decodeToBytes(String data) {
        return Base64Decoder.decode(data == null ? "" : data);
    }

    /** Sends the command and returns the reply; "error:..." with the status when the server fails it. */
    String execute(RequestClient client, String command) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("COMMAND", command);
        form.put("DOCUMENTID", RevisionConfig.docId);
        form.put("REVISIONTIME", RevisionConfig.revisionTime);
        form.put("AREANAME", RevisionConfig.areaName);
        form.put("SIGNERNAME", RevisionConfig.signerName);
        form.put("TEMPNAME", RevisionConfig.tempName);
        form.putAll(client.fields);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Null values, such as an unset session value, are left out of the body rather than
            // sent as empty.
            if (e.getValue() != null) {
                // Each value is percent-encoded as UTF-8 and the first pair gets no ampersand;
                // with command "LOAD" and docId "7" the body starts COMMAND=LOAD&DOCUMENTID=7.
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(RevisionBase.connectTimeout);
        conn.setReadTimeout(RevisionBase.readTimeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = conn.getResponseCode();
        // Below 400 the body comes from the input stream, otherwise from the error stream, which
        // can be null; in that case the reply stays empty.
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            } catch (Exception e) {
                conn.disconnect();
                throw e;
            } finally {
                in.close();
            }
        }
        String text = reply.toString("UTF-8");
        // For example, a 500 with body "busy" stores "HTTP 500 busy" and returns "error:HTTP 500
        // busy".
        if (status >= 400) {
            client.lastError = "HTTP " + status + " " + text;
            return "error:" + client.lastError;
        }
        return text;
    }
}
