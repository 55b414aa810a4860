/*
 * Exposes ExceptionHandle through static methods. init stores the container-built instance in the
 * static handleUtil field, so init must run before either static method is called, or they throw
 * NullPointerException.
 */
package com.altaza.gateway.sms;

import com.altaza.base.IHub;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.protocol.IDataPackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandleUtil {

    private static final Logger log = LoggerFactory
            .getLogger(ExceptionHandleUtil.class);

    private ExceptionHandle exceptionHandle;

    public ExceptionHandle getExceptionHandle() {
        return exceptionHandle;
    }

    public void setExceptionHandle(ExceptionHandle exceptionHandle) {
        this.exceptionHandle = exceptionHandle;
    }

    /**
     * initialize bean
     * */
    public void init() {
        handleUtil = this;
        handleUtil.exceptionHandle = exceptionHandle;
    }

    private static ExceptionHandleUtil handleUtil;

    /**
     * Exceptions from this overload reach the caller, unlike the three-argument overload below,
     * which logs them.
     */
    public static void submitFail2Bus(IDataPackage submit,
            GatewayConfig gatewayConfig) {
        handleUtil.exceptionHandle.orgSubmitFail2Bus(submit, gatewayConfig);
    }

    /**
     * 参数status应该传入整型
     */
    public static void submitFail2Bus(AbstractEntity submit, IHub hub,
            int status) {
        // Any Throwable, errors included, is logged and swallowed, so the caller cannot tell
        // whether the failure records were written.
        try {
            handleUtil.exceptionHandle.submitFail2Bus(submit, hub, status);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
    }

}
