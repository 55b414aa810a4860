/*
 * Runs one SMS gateway's sender sessions. startSystem marks the config as running, starts
 * socketCount session workers on their own threads, and initialises the optional MO support.
 * stopSystem destroys the MO support and then every worker before clearing the run flag. The
 * application context is held statically, so the last instance to receive it serves getBean for
 * all, and config must be set before either start or stop.
 */
package com.altaza.gateway.sms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 网关 包含一个短信网关所有信息。
 */
public class Gateway implements ApplicationContextAware {

    /** 添加在bean里,方便在单例模式代码中获取bean对象. */
    private static ApplicationContext appCtx;

    /** 保存Socket连接池所对应的支持对象 */
    public List<ISessionFlag> connections = new ArrayList<ISessionFlag>();

    /** 网关支持的名称 */
    private String supportName = null;

    /** 网关Socket连接池的大小 */
    private int socketCount = 1;

    /** MO 协议支持 */
    private SgipSessionFlag moSgipSupport = null;

    private GatewayConfig config = null;

    public int getSocketCount() {
        return socketCount;
    }

    public void setSocketCount(int countSocket) {
        socketCount = countSocket;
    }

    /**
     * 初始化网关
     */
    public void startSystem() throws Exception {
        if (config.getLogger().isInfoEnabled()) {
            config.getLogger().info("网关发送线程启动开始: {}", supportName);
        }

        config.setRunFlag(true);
        for (int i = 0; i < getSocketCount(); i++) {
            // Each worker is fetched by supportName. Distinct objects result only if that bean is
            // not a singleton in the Spring context.
            ISessionFlag is = (ISessionFlag) appCtx.getBean(supportName);
            Thread t = new Thread(is);
            t.setName("GatewayID:" + config.getGatewayID() + " SessionFlag");
            t.start();
            connections.add(is);
        }

        if (getMoSgipSupport() != null) {
            getMoSgipSupport().init();
        }
        // Published once, straight after the threads start, so it reflects session state at that
        // moment only.
        config.getDataGather().setConnectionStatus(getConnectionStatus());

        if (config.getLogger().isInfoEnabled()) {
            config.getLogger().info("网关发送线程启动结束: {}", supportName);
        }
    }

    /**
     * 停止服务
     */
    public void stopSystem() throws Exception {
        if (config.getLogger().isInfoEnabled()) {
            config.getLogger().info("网关发送线程停止开始: {}", supportName);
        }

        // Removing each worker through the iterator empties the list, so a later startSystem
        // counts from zero again.
        Iterator<ISessionFlag> it = connections.iterator();
        if (moSgipSupport != null) {
            moSgipSupport.destroy();
        }

        while (it.hasNext()) {
            it.next().destroy();
            it.remove();
        }

        config.setRunFlag(false);

        if (config.getLogger().isInfoEnabled()) {
            config.getLogger().info("网关发送线程停止结束: {}", supportName);
        }
    }

    public String getSupportName() {
        return supportName;
    }

    public void setSupportName(String supportName) {
        this.supportName = supportName;
    }

    /**
     * A session whose checkSession returns false counts as connected, matching
     * getConnectionStatus. Returns true if at least one session is connected, and false for an
     * empty list.
     */
    public boolean isConnected() {
        for (ISessionFlag support : connections) {
            if (!support.checkSession()) {
                return true;
            }
        }
        return false;
    }

    /**
     * ApplicationContextAware interface implement method.
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        appCtx = applicationContext;
    }

    public static Object getBean(String beanName) {
        // Throws NullPointerException if called before the container has set the context.
        return appCtx.getBean(beanName);
    }

    public void setConfig(GatewayConfig config) {
        this.config = config;
    }

    public GatewayConfig getConfig() {
        return config;
    }

    /**
     * 获得已连接的节点/总节点
     * */
    public String getConnectionStatus() {
        // The denominator is the configured socketCount, not the list size. For example, 3 sockets
        // with two sessions answering false to checkSession give "2/3".
        int connectCount = 0;
        for (ISessionFlag support : connections) {
            if (!support.checkSession()) {
                connectCount++;
            }
        }
        return connectCount + "/" + socketCount;
    }

    public SgipSessionFlag getMoSgipSupport() {
        return moSgipSupport;
    }

    public void setMoSgipSupport(SgipSessionFlag moSgipSupport) {
        this.moSgipSupport = moSgipSupport;
    }

}
