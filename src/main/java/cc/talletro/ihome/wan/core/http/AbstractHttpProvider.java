/*
 * Sends HTTP POST requests with a string, form-field or raw-byte body, and GET requests for images
 * or a reachability check, through the HttpClient that the subclass returns from getHttpClient.
 * The shorter post overloads pass their work on to the string or form overloads. Every post adds
 * the caller's headers, runs through execute2, and has fillResponse turn a 200 reply into a JSON
 * object holding a "header" map and a "body" string. Errors and non-200 statuses are logged or
 * dropped rather than thrown, so callers get an empty JSONObject from post, and null or false from
 * the GET methods.
 */
package cc.talletro.ihome.wan.core.http;

import cc.talletro.ihome.wan.util.Logger;
import cc.talletro.ihome.wan.util.StringUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpProvider implements HttpProvider {

    /**
     * Charset used for string bodies and form encoding, and as the fallback when decoding response
     * bodies.
     */
    protected final static String CHARSET = "UTF-8";

    /**
     * Called once per request, so a subclass that builds a new client on each call gives every
     * request its own client.
     */
    protected abstract HttpClient getHttpClient();

    @Override
    public JSONObject post(String url) {
        // Passes an empty map to the form overload, so the request carries an empty url-encoded
        // body rather than no body.
        return post(url, null, new HashMap<String, String>());
    }

    @Override
    public JSONObject post(String url, Map<String, String> header) {
        return post(url, header, new HashMap<String, String>());
    }

    @Override
    public JSONObject post(String url, Map<String, String> header, JSONObject param) {
        // A null param becomes the empty string, which makes the string overload send no entity at
        // all.
        String parameter = param == null ? "" : param.toJSONString();
        return post(url, header, parameter);
    }

    @Override
    public JSONObject post(String url, Map<String, String> header, String parameter) {
        Logger.debug("url:"+url+";parameter:"+parameter);
        // Stays empty when the request fails or the status is not 200, so callers must check for
        // the "body" key before reading it.
        JSONObject result = new JSONObject();
        try {
            HttpPost request = new HttpPost(url);
            addHeaders(header, request);
            // Null or empty text leaves the POST without a body; any other text is encoded as
            // UTF-8.
            if (!StringUtil.isNullOrEmpty(parameter)) {
                StringEntity entity = new StringEntity(parameter, CHARSET);
                request.setEntity(entity);
            }
            HttpResponse response = execute2(request);
            fillResponse(result, response);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        String ret = result == null ? "" : result.toJSONString();
        Logger.debug("result:" + ret);
        return result;
    }

    @Override
    public JSONObject post(String url, Map<String, String> header, Map<String, String> parameter) {
        JSONObject r = new JSONObject();
        try {
            HttpPost request = new HttpPost(url);
            addHeaders(header, request);
            // Each map entry becomes one form field, in the map's iteration order; a null map
            // gives an empty form. For example, {"a":"1","b":"x y"} is sent as a=1&b=x+y.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            if (parameter != null) {
                for (String k : parameter.keySet()) {
                    String v = parameter.get(k);
                    NameValuePair pair = new BasicNameValuePair(k, v);
                    params.add(pair);
                }
            }
            HttpEntity entity = new UrlEncodedFormEntity(params, CHARSET);
            request.setEntity(entity);
            HttpResponse response = execute2(request);
            fillResponse(r, response);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return r;
    }

    @Override
    public JSONObject post(String url, Map<String, String> header, byte[] content) {
        JSONObject r = new JSONObject();
        try {
            HttpPost request = new HttpPost(url);
            addHeaders(header, request);
            // A null array sends no body; no content type is set on this entity, so any type has
            // to come through the header map.
            if (content != null) {
                HttpEntity entity = new ByteArrayEntity(content);
                request.setEntity(entity);
            }
            HttpResponse response = execute2(request);
            fillResponse(r, response);
        } catch (Exception e) {
            Logger.error(e);
        }
        return r;
    }

    @Override
    public byte[] getPicture(String url) {
        try {
            HttpGet get = new HttpGet(url);
            // Unlike post, this calls the client directly; a non-200 status, a missing entity or
            // any exception all return null.
            HttpResponse response = getHttpClient().execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                // Reading out the entity releases the connection before the early return.
                EntityUtils.consume(response.getEntity());
                return null;
            }
            HttpEntity entity = response.getEntity();
            return entity == null ? null : EntityUtils.toByteArray(entity);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    @Override
    public boolean verificationResponse(String url) {
        try {
            boolean rs = false;
            HttpGet get = new HttpGet(url);
            HttpResponse response = getHttpClient().execute(get);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts as reachable; any other status, including 204, gives false.
            if (statusCode == HttpStatus.SC_OK) {
                rs = true;
            }
            // The body is discarded in both cases so the connection can be reused.
            EntityUtils.consume(response.getEntity());
            return rs;
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    private HttpResponse execute2(HttpPost request) throws IOException {
        HttpClient httpClient = getHttpClient();
        return httpClient.execute(request);
    }

    private static void fillResponse(JSONObject result, HttpResponse response) {

        // Non-200 replies are drained and leave result untouched, which is why post returns an
        // empty object for them.
        if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
            try {
                EntityUtils.consume(response.getEntity());
            } catch (IOException e) {
                Logger.error(e);
            }
            return;
        }

        // Headers that share a name collapse to the last value, since each put replaces the one
        // before it.
        Header[] hds = response.getAllHeaders();
        JSONObject headers = new JSONObject();
        if (hds != null) {
            for (Header h : hds) {
                headers.put(h.getName(), h.getValue());
            }
        }
        result.put("header", headers);

        try {
            // Uses the charset from the response's Content-Type when there is one, and UTF-8
            // otherwise; a null entity or a read failure stores an empty body instead.
            String body = EntityUtils.toString(response.getEntity(), CHARSET);
            result.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
            result.put("body", "");
        }
    }

    /**
     * Uses addHeader, so these headers are appended beside any the client adds itself; a null map
     * adds none.
     */
    private static void addHeaders(Map<String, String> header, HttpPost request) {
        if (header != null) {
            for (String k : header.keySet()) {
                String v = header.get(k);
                Header h = new BasicHeader(k, v);
                request.addHeader(h);
            }
        }
    }
}
