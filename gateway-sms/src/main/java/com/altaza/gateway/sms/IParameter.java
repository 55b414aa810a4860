package com.altaza.gateway.sms;

/**
 * 网关参数接口。用于提供网关与数据交换的参数信息。
 * 
 */

public interface IParameter {

    /**
     * 服务器(ACCEPT)的关键字 其决定了网关是客户端还是服务器端
     */
    public static final String SocketType_Acceptor = "Acceptor";

    /**
     * 客户端(CONNECT)的关键字 其决定了网关是客户端还是服务器端
     */
    public static final String SocketType_Connector = "Connector";

    /**
     * 接收链路(接收MO消息)
     */
    public static final String LinkType_MO = "MO";

    /**
     * 发送接接(发送MT消息)
     */
    public static final String LinkType_MT = "MT";

    /**
     * 收发链路也就是MO（MT都有)
     */
    public static final String LinkType_MOMT = "MOMT";

    /**
     * 获取配置信息中的SP的通讯代码,根据不同的接口协议空意义。
     * 
     * CMPP位SP ID SMGP为SP_CODE SGIP为LoginName SMPP为SP_CODE
     * 
     * @return 对应于协议的用户请求连接代码
     * 
     * 
     */
    public String getSpID();

    /**
     * 取SP的号码(CMPP为SPNumber),对于CMPP协议就是做为源地址
     * 
     * 
     * @return SP使用的号码
     */
    public String getSpNumber();

    /**
     * 获取SOCKET通讯的缓冲区大小
     * 
     * @return 接收网络数据大小
     * 
     * 
     */
    public int getSizeInBuffer();

    /**
     * 获取发送网络数据大小
     * 
     * @return 发送网络数据大小
     * 
     * 
     */
    public int getSizeOutBuffer();

    /**
     * 获取连接空闲时间（如果连接空闲超过此值，则重新发送业务连接请求）
     * 
     * @return 连接空闲时间
     * 
     * 
     */
    public int getConnectIdleTime();

    /**
     * 取关闭链路的发送时间间隔
     * 
     * @return 发送关闭链路请求时间间隔(秒)
     */
    public int getConnectRepeatTime();

    /**
     * 根据配置信息，将接口分为三类：MO,MT,两者都有(即MO,MT)。
     * 
     * 对于CMPP协议，这里使用该字段来表示链路类型。
     * 
     * 
     * @return 用于区分数据的接收和发送等
     */
    public String getTypeLink();

    /**
     * 获取每多少时间就会处理发送窗口中等待应答的消息。
     * 
     * @return 控制窗口时间
     */
    public int getControlClearTime();

    /**
     * 表示网关是服务，还是客户端。
     * 
     * 例如SGIP为服务提供器,CMPP,SMPP,SMGP,CMII为客户端
     * 
     * @return 服务器还是客户端
     */
    public String getTypeSocket();

    /**
     * 返回一个配合接口状态识别变量。
     * 
     * 服务器在接收到连接请求后，返回TRUE。服务器在断开链路，或者接收到拒绝连接后返回FALSE。客户器在连接上后返回TRUE.
     * 在断开链路，或者接收到拒绝等命令后返回FALSE。
     * 
     * 
     * @return 接口状态标志
     */
    public boolean isSocketFlag();

    /**
     * 取控制窗口大小(发送的包,没有完成处理,而没有被从窗口移除的)
     * 
     * 
     * @return 控制窗口大小
     */
    public int getControlSize();

    /**
     * 返回消息重发时间
     * 
     * @return 消息重发时间(毫秒)
     */
    public int getMessageRepeatTime();

    /**
     * 取消息的重发次数
     * 
     * @return 消息的重发次数
     */
    public int getMessageRepeatCount();

    /**
     * 取服务器的IP地址,当其位服务器的时候是本地监听的地址,当其位客户端的时候，是服务器地址。
     * 
     * @return 服务器地址
     */
    public String getServerIP();

    /**
     * 取服务器端口。当其位服务端的时候，是监听的端口。当其位客户端的时候是连接服务器的端口
     * 
     * @return 服务端口
     */
    public int getServerPort();

    /**
     * 设置连接完成标志
     * 
     * @param connectFlag
     *            连接完成
     */
    public void setConnectFlag(boolean connectFlag);

    /**
     * 取连接完成标志
     * 
     * @return 连接完成
     */
    public boolean isConnectFlag();

    /**
     * 获取开始连接时间
     * 
     * @return 开始连接的时间
     */
    public long getConnectStartTime();

    /**
     * 取连接重复次数(没有连接上的时候，重复连接的次数)
     * 
     * 
     * @return 连接重复次数
     */
    public int getConnectRepeatCount();

    /**
     * 获取重新连接的次数
     * 
     * @return 重新连接的次数
     */
    public int getReconnectCount();

    /**
     * 验证接口密码
     * 
     * @return 接口密码
     */
    public String getSpPassWord();

    /**
     * 取得一个自增数值，作为发送和接收窗口序号的标识代码
     * 
     * 
     * @return 窗口的标识代码
     */
    public int getSocketSymbol();

    /**
     * 
     * @param socketFlag 接口状态标志
     *            接口的状态标志
     */
    public void setSocketFlag(boolean socketFlag);

    /**
     * 判断当前是否可发送
     * 
     * 对于客户端协议 判断业务连接是否已经请求。如果没有请求，设置业务连接请求标志,发送业务连接请求，并返回FALSE;否则返回TRUE
     * 
     * 对于服务器协议 返回业务连接标志
     * 
     * 
     * @return TRUE可发送，FALSE不可发送
     */
    public boolean canSend();

    /**
     * 数据处理线程个数
     * 
     * @return 处理线程个数
     */
    public int getCountProcessor();

    /**
     * 清除回执转短信的Map中的数据的时间间隔
     * 
     * @return 清除发送窗口等待中消息时间
     */
    public int getClearTime();

    /**
     * Holds sent packets that have not finished processing and have not yet been removed. Its
     * capacity comes from getControlSize. The messages waiting in it for a response are handled
     * once every getControlClearTime interval. Entries are identified by the self-incrementing
     * value from getSocketSymbol, which serves as the send and receive window sequence code.
     * Messages that get no response are resent after getMessageRepeatTime milliseconds, up to
     * getMessageRepeatCount times.
     */
    public ControlWindow getControlWindow();

    /**
     * Sets the window that getControlWindow returns. Whatever is still waiting in the previous
     * window is not moved over by this interface.
     */
    public void setControlWindow(ControlWindow controlWindow);
}
