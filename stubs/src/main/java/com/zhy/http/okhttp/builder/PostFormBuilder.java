// Replacement for the okhttputils 2.x library (not served here): builder of a POST form request
// (url, params, files, tag); files turn the body into multipart/form-data.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects the url, params, files and tag into an okhttp3 POST, form-encoded without files and
 * multipart/form-data with them. Unlike okhttputils, it drops params with a null key or value
 * instead of passing them to okhttp, which throws. It also accepts non-ASCII file names,
 * percent-escaping quotes and line breaks in them.
 */
public class PostFormBuilder {
    private String url;
    private Object tag;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    private static final class FileInput {
        final String name, filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public PostFormBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) multi.addFormDataPart(e.getKey(), e.getValue());
            }
            for (FileInput f : files) {
                // Built by hand so that non-ASCII file names (sent as UTF-8) are accepted.
                Headers headers = new Headers.Builder().addUnsafeNonAscii("Content-Disposition",
                        "form-data; name=\"" + quote(f.name) + "\"; filename=\"" + quote(f.filename) + "\"").build();
                multi.addPart(headers, RequestBody.create(MediaType.parse(contentType(f.filename)), f.file));
            }
            body = multi.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (tag != null) request.tag(tag);
        return new RequestCall(request.build(), !files.isEmpty());
    }

    private static String quote(String s) {
        return s == null ? "" : s.replace("\"", "%22").replace("\n", "%0A").replace("\r", "%0D");
    }

    private static String contentType(String filename) {
        String type = filename == null ? null : URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type != null ? type : "application/octet-stream";
    }
}
