/*
 * Sends encrypted form data to an HTTP endpoint and keeps per-url cache files. loadData checks
 * whether a cache file, named by the encrypted url, exists under Definition.STORAGE_DIR_PATH. It
 * then either reads that file or posts the form through postForm, whose asynchronous OkHttp
 * callback hands the body text to a DataCallback. encrypt, encryptMap and decrypt all call
 * CryptLib with the same fixed key and IV, so cache names and payloads depend on that pair.
 */
package com.talnoria.yaoshibaosdk.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 网络相关工具类
 */
class NetUtils {

    /**
     * 根据url和表单数据，列出指定获取数据的方式
     *
     * @param url  指定url
     * @param form 指定表格
     * @param cb   获取到数据后处理数据的回调
     */
    static void loadData(String url, String form, DataCallback cb) {
        //若指定cache文件中有记录则直接读取，否则从网上获取
        if (getCacheFile(url) == null)
            requestFromNet(url, form, cb);
        else
            readCache(url);
    }


    /**
     * 获取缓存文件
     *
     * @param url 指定url
     * @return 缓存文件
     */
    private static File getCacheFile(String url) {
        // The url is encrypted to form the file name, so readCache derives the name the same way
        // to reach the same file.
        String name = NetUtils.encrypt(url);
        File file = new File(Definition.STORAGE_DIR_PATH);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        File data = new File(file, name);
        if (data.exists())
            return data;
        return null;
    }

    //从网上获取数据的逻辑
    static void requestFromNet(String url, String data, final DataCallback cb) {
        postForm(url, data, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure reaches the callback as an empty string, the same value a null
                // body gives, so callers cannot tell the two apart.
                cb.onData("");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String str = response.body().string();



                if (str != null)
                {
                    cb.onData(str);
                }
                else
                {
                    cb.onData("");
                }


                // Logging runs after the callback has already received the raw encrypted text;
                // decryption here serves only the log.
                Logger.logValue("getDataFromNet",decrypt(str));
            }
        });
    }

    /**
     * 根据指定的url所对应的本地缓存文件中读取数据
     *
     * @param url 指定url
     * @return 本地文件中的数据
     */
    static String readCache(String url) {
        String name = NetUtils.encrypt(url);
        File dir = new File(Definition.STORAGE_DIR_PATH);
        if (!dir.exists()) {
            try {
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        File file = new File(dir, name);
        if (!file.exists())
            return null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // available() stands in for the file length so one read fills the buffer; the bytes
            // decode with the platform default charset.
            byte[] data = new byte[fis.available()];
            if (fis.read(data) != -1) {
                String result = new String(data);
                // The check runs on the raw file text before decryption, so only a file holding
                // exactly {} yields an empty string.
                if (!result.equals("{}"))
                    return NetUtils.decrypt(result);//内容为{}时返回空串
                else
                    return "";
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null means the directory, the file or the read failed, or the file was empty; this is
        // distinct from the empty string for a {} file.
        return null;
    }


    static void postForm(String url, String formData, Callback callback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = new FormEncodingBuilder()
                .add("jiami_data", formData)
                .build();

        com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        okHttpClient.newCall(request).enqueue(callback);
    }


    static String encryptMap(Map<String, Object> map) {
        // The map becomes JSON text first; on a crypto failure this returns null, whereas encrypt
        // returns an empty string.
        JSONObject jsonObject = new JSONObject(map);//明文--秘钥--启动向量
        try {
            return new CryptLib().encrypt(jsonObject.toString(), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    static String encrypt(String before) {
        try {
            return new CryptLib().encrypt(before, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");//明文--秘钥--启动向量
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return "";
    }

    static String decrypt(String before) {
        String after = "";
        // Empty input returns an empty string without touching CryptLib; null input throws a
        // NullPointerException at isEmpty.
        if (before.isEmpty() || before.equals("")) {
            return after;
        }
        try {
            after = new CryptLib().decrypt(before, "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER");//密文--秘钥--启动向量
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return after;
    }

    interface DataCallback {
        void onData(String data);
    }
}
