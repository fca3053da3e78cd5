package cn.calraria.nanxj.model.api;

import java.util.ArrayList;

/**
 * The files an upload stored; the answer's data is a JSON array of them.
 */
public class UploadFileResponse extends ArrayList<UploadFileResponse.FileInfo> {

    public static class FileInfo {
        private String uri;

        public String getUri() {
            return uri;
        }
    }
}
