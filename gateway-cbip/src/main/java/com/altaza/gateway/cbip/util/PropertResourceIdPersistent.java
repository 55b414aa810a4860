/*
 * Keeps a two-way link between local and peer resource identifiers in a properties file, accessed
 * through a PropertyFileReader. setPropertPath must run first, because it obtains the reader that
 * every other method uses. Each pair is stored under both identifiers, so either one finds its
 * partner. clearOldTimeResourceId removes pairs whose lifetime, encoded in the identifier, has
 * passed.
 */
package com.altaza.gateway.cbip.util;

import com.techcenter.util.DateTimeUtil;
import com.techcenter.util.PropertyFileReader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertResourceIdPersistent implements IResourceIdPersistent {
    private static Logger logger = LoggerFactory.getLogger(PropertResourceIdPersistent.class);

    private PropertyFileReader propertyFileReader = null;

    private String propertPath = "";

    @Override
    public boolean persistenceId(String resourceIdOut, String resourceIdIn) {
        // Both directions are written so a lookup by either identifier finds its partner, and the
        // file is saved on every call.
        propertyFileReader.setPropertyValues(resourceIdOut, resourceIdIn);
        propertyFileReader.setPropertyValues(resourceIdIn, resourceIdOut);
        propertyFileReader.saveProperty();
        return true;
    }

    @Override
    public String getResourceIdOut(String resourceIdIn) {
        // Because pairs are stored both ways, passing a peer identifier here returns the local
        // one.
        return propertyFileReader.getPropertyValues(resourceIdIn);
    }

    @Override
    public boolean isExistResourceIdOut(String resourceIdOut) {
        String resourceIdIn = propertyFileReader.getPropertyValues(resourceIdOut);
        // A missing value or one of only whitespace counts as not existing.
        if (resourceIdIn == null || resourceIdIn.trim().length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * 清除过期的资源编号<br>
     * 编号前14位为创建时间(yyyyMMddHHmmss)，第18位起为保留天数
     */
    public void clearOldTimeResourceId() {
        Properties properties = propertyFileReader.getProperties();
        Iterator iterator = properties.keySet().iterator();
        Date date = null;
        boolean flag = false;

        while (iterator.hasNext()) {
            String reSourceIdIn = (String) iterator.next();
            String reSourceIdOut = propertyFileReader.getPropertyValues(reSourceIdIn);
            // Keys shorter than 22 characters are skipped, which guarantees the 14-character time
            // prefix and at least four characters from index 18.
            if (reSourceIdIn == null || reSourceIdIn.trim().length() == 0 || reSourceIdIn.length() < 22) {
                if (logger.isErrorEnabled()) {
                    logger.error("资源编号{}错误", reSourceIdIn);
                }
                continue;
            }

            String time = reSourceIdIn.substring(0, 14);
            try {
                date = DateTimeUtil.getDateFormatString(time, "yyyyMMddHHmmss");
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error("资源编号格式{}错误", reSourceIdIn);
                }
                continue;
            }

            // The characters from index 18 to the end give the retention in days, and a
            // non-numeric suffix leaves the pair in place.
            String strOldTime = reSourceIdIn.substring(18);
            int oldTime = 0;
            try {
                oldTime = Integer.parseInt(strOldTime);
            } catch (Exception e) {
                continue;
            }

            // The 24L makes the product long so it cannot overflow int; a suffix of 0007 allows 7
            // × 86,400,000 = 604,800,000 ms.
            if ((System.currentTimeMillis() - date.getTime()) > (oldTime * 24L * 60 * 60 * 1000)) {
                propertyFileReader.clearProperty(reSourceIdIn);
                // The partner key is cleared as well, so its reverse entry is removed with this
                // one.
                propertyFileReader.clearProperty(reSourceIdOut);
                flag = true;
            }

        }

        // One save after the loop writes every removal at once and skips writing when nothing
        // expired.
        if (flag) {
            propertyFileReader.saveProperty();
        }
    }

    /**
     * 概要说明：设置存储文件路径，文件不存在时创建<br>
     */
    public void setPropertPath(String propertPath) {
        this.propertPath = propertPath;
        File file = new File(this.propertPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
            }
            if (logger.isInfoEnabled()) {
                logger.info("文件不存在，创建文件{}", this.propertPath);
            }

        }

        try {
            propertyFileReader = PropertyFileReader.getInstance(this.propertPath);
        } catch (IOException e) {
            throw new RuntimeException("文件不存在！" + this.propertPath);
        }
    }
}
