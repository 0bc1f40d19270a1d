/*
 * Holds one download's source URL, target file name and path; DownloadTask reads the link and the
 * file name.
 */
package torbelor.scangrid.objects;

import java.net.URL;

public class DownloadModel {

    public URL link;
    public String fileName, path;

    public DownloadModel(URL link, String fileName, String path) {
        this.link = link;
        this.fileName = fileName;
        this.path = path;
    }

    public URL getLink() {
        return link;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }
}
