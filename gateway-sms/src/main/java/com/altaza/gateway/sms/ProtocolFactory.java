/*
 * Turns one protocol-neutral ISubmit and a gateway IParameter into a submit packet for the gateway
 * type chosen by serviceType, using one private builder per protocol. Each builder copies content,
 * destinations, link ID and a source made of the SP number followed by the submit's long code,
 * then maps message format and fee fields. A value of -99 in the parameter's fee type or fee user
 * type means "take it from the submit" instead of the configured value. The sequence-number
 * overloads run the same builders and then overwrite the sequence the builder drew, so building
 * must come first. A service type that no case matches yields null.
 */
package com.altaza.gateway.sms;

import com.altaza.gateway.sms.protocol.cmpp20.Cmpp20_Parameter;
import com.altaza.gateway.sms.protocol.cmpp30.Cmpp30_Parameter;
import com.altaza.gateway.sms.protocol.sgip.Sgip_Parameter;
import com.altaza.gateway.sms.protocol.smgp.Smgp_Parameter;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.altaza.protocol.cmpp20.Cmpp_Submit;
import com.altaza.protocol.cmpp30.Cmpp_SeqNum;
import com.altaza.protocol.empp.Empp_SeqNum;
import com.altaza.protocol.empp.Empp_Submit;
import com.altaza.protocol.sgip.Sgip_MsgHead;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_Submit;
import com.altaza.protocol.smgp.Smgp_SeqNum;
import com.altaza.protocol.smgp.Smgp_Submit;

/**
 * 短信提交生成工厂
 */
public class ProtocolFactory {

    /**
     * 不带流水号
     */
    public static IDataPackage getSubmit(int serviceType, ISubmit sh, IParameter param) {

        // Pure dispatch on serviceType. Each builder casts param to its own protocol's parameter
        // class, so passing a parameter object of another protocol throws ClassCastException.
        switch (serviceType) {
            case GatewayConfig.CMPP20:
                return getCmpp20Submit(sh, param);

            case GatewayConfig.CMPP30:
                return getCmpp30Submit(sh, param);

            case GatewayConfig.EMPP:
                return getEmppSubmit(sh, param);

            case GatewayConfig.SMGP:
                return getSmgpSubmit(sh, param);

            case GatewayConfig.SGIP:
                return getSgipSubmit(sh, param);

        }

        return null;
    }

    /**
     * 带流水号
     */
    public static IDataPackage getSubmit(int serviceType, ISubmit sh, IParameter param, int globalSeq) throws Exception {
        // Only four protocols are matched here, and SGIP is not one of them, so an SGIP request
        // reaching this overload returns null. SGIP sequences go through the long overload
        // instead.
        switch (serviceType) {
            case GatewayConfig.CMPP20: {
                Cmpp_Submit submit = (Cmpp_Submit) getCmpp20Submit(sh, param);
                // Replaces the sequence ID the builder took from computeSequence with the caller's
                // global one. The packet is otherwise unchanged.
                submit.setSeqNum(globalSeq);
                return submit;
            }
            case GatewayConfig.CMPP30: {
                com.altaza.protocol.cmpp30.Cmpp_Submit submit = (com.altaza.protocol.cmpp30.Cmpp_Submit) getCmpp30Submit(sh, param);
                submit.setSeqNum(globalSeq);
                return submit;
            }
            case GatewayConfig.EMPP: {
                Empp_Submit submit = (Empp_Submit) getEmppSubmit(sh, param);
                submit.setSeqNum(globalSeq);
                return submit;
            }
            case GatewayConfig.SMGP: {
                Smgp_Submit submit = (Smgp_Submit) getSmgpSubmit(sh, param);
                submit.setSeqNum(globalSeq);
                return submit;
            }
        }

        return null;
    }

    /**
     * 带长整型流水号，SGIP拆分为两段序列号，其余协议按int处理
     */
    public static IDataPackage getSubmit(int serviceType, ISubmit sh, IParameter param, long globalSeq) throws Exception {
        switch (serviceType) {
            // SGIP carries a three-part sequence. Seq1 (the node ID) is kept from the builder, and
            // the two int halves returned by Sgip_Seq.getSeq replace seq2 and seq3.
            case GatewayConfig.SGIP: {
                Sgip_Submit submit = (Sgip_Submit) getSgipSubmit(sh, param);
                int[] seq = Sgip_Seq.getSeq(globalSeq);
                submit.setSeq2(seq[0]);
                submit.setSeq3(seq[1]);
                return submit;
            }
        }
        // The narrowing cast keeps only the low 32 bits. For example, 4294967297L becomes 1 before
        // it reaches the int overload.
        return getSubmit(serviceType, sh, param, (int) globalSeq);
    }

    private static IDataPackage getCmpp30Submit(ISubmit sh, IParameter chp) {
        Cmpp30_Parameter param = (Cmpp30_Parameter) chp;
        // Draws a fresh protocol sequence for the packet. The sequence overloads later replace it,
        // but it is drawn in every case.
        int seqID = Cmpp_SeqNum.computeSequence();

        com.altaza.protocol.cmpp30.Cmpp_Submit cs = new com.altaza.protocol.cmpp30.Cmpp_Submit(seqID);
        cs.setMSG_Id("");
        cs.setPk_total((short) sh.getPkTotal());
        cs.setPk_number((short) sh.getPkNumber());
        cs.setRegistered_Delivery((short) 1);
        cs.setMsg_Level((short) 0);
        cs.setService_Id(sh.getServiceCode());
        cs.setFee_terminate_Id(sh.getDestMobileOne());
        cs.setFee_terminal_type((short) 0);
        cs.setTP_Pid((short) 0);
        cs.setTP_udhi((short) 0);
        // Format 31 maps to Msg_Fmt 4 and format 32 to 8, both with TP_udhi 1. Every other format,
        // including 8, becomes 15 here, unlike the CMPP 2.0 builder, which keeps 8.
        if (sh.getMsgFmt() == 31) {
            cs.setMsg_Fmt((short) 4);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 1);
        } else if (sh.getMsgFmt() == 32) {
            cs.setMsg_Fmt((short) 8);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 1);
        } else {
            cs.setMsg_Fmt((short) 15);
        }

        cs.setMsg_src(chp.getSpID());
        cs.setValid_Time("");
        cs.setAt_Time("");
        // The source ID is a plain string join. With an SP number "10661234" and a long code "01",
        // it becomes "1066123401"; a null long code would append the text "null".
        cs.setSrc_Id(chp.getSpNumber() + sh.getLongCode());
        cs.setDestUsr_tl(sh.getMobileCount());
        cs.setDest_terminal_Id(sh.getMobile());
        cs.setDest_terminal_type((short) 0);
        cs.setMessageLength(sh.getContLen());
        cs.setSMsgContent(sh.getMessageContent());
        cs.setLinkId(sh.getLinkID());

        // FeeCode chosen here is final: "0" for msgType 0, otherwise the submit's fee value. The
        // FeeType and Fee_UserType set in this block are replaced by the two blocks below.
        if (sh.getMsgType() == 0) {
            cs.setFee_UserType((short) 3);
            cs.setFeeType("01");
            cs.setFeeCode("0");
        } else {
            cs.setFee_UserType((short) 3);
            if (sh.getFeeType() < 9) {
                cs.setFeeType("0" + (sh.getFeeType() + 1));
            } else {
                cs.setFeeType(String.valueOf(sh.getFeeType() + 1));
            }
            cs.setFeeCode(String.valueOf(sh.getFeeValue()));

        }

        // -99 表示跟随提交内容中的计费类别
        if (param.getFeeType() == -99) {
            switch (sh.getFeeType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    cs.setFeeType("0" + (sh.getFeeType() + 1));
                    break;
                default:
                    cs.setFeeType("00");
                    break;
            }
        } else {//直接根据接口填写的计费类别来设置
            cs.setFeeType("0" + param.getFeeType());
        }

        //计费用户类型字段 
        if (param.getFeeUserType() == -99) {
            // With -99, msgType 0 gives Fee_UserType 3 and a positive msgType n gives n-1, so 2
            // becomes 1. A negative msgType keeps the 3 set above.
            if (sh.getMsgType() == 0) {
                cs.setFee_UserType((short) 3);
            } else if (sh.getMsgType() > 0) {
                cs.setFee_UserType((short) (sh.getMsgType() - 1));
            }
        } else {//直接根据接口填写的传参，用户类型来处理  
            cs.setFee_UserType((short) param.getFeeUserType());
        }
        return cs;
    }

    private static IDataPackage getCmpp20Submit(ISubmit sh, IParameter chp) {
        Cmpp20_Parameter param = (Cmpp20_Parameter) chp;
        int seqID = com.altaza.protocol.cmpp20.Cmpp_SeqNum.computeSequence();

        Cmpp_Submit cs = new Cmpp_Submit(seqID);
        // 特殊处理
        if (param.isChangePktotle()) {
            cs.setPk_total((short) (sh.getPkTotal() + 1));
        } else {
            cs.setPk_total((short) sh.getPkTotal());
        }

        cs.setPk_number((short) sh.getPkNumber());
        cs.setRegistered_Delivery((short) 1);
        cs.setService_Id(sh.getServiceCode());
        cs.setSrc_Id(param.getSpNumber() + sh.getLongCode());

        cs.setDestUsr_tl(sh.getMobileCount());
        cs.setDest_terminal_Id(sh.getMobile());

        cs.setMessageLength(sh.getContLen());
        cs.setSMsgContent(sh.getMessageContent());
        cs.setLinkId(sh.getLinkID());
        cs.setMsg_src(chp.getSpID());
        //网关提供特殊的msg_src，直接进行覆盖
        if (param.getMsg_src() != null && !param.getMsg_src().equals("")) {
            cs.setMsg_src(param.getMsg_src());
        }

        // Defaults for CMPP 2.0: Fee_terminate_Id is the constant "1" instead of a destination
        // number, and FeeType/FeeCode start as "01"/"0". The FeeType and Fee_UserType defaults are
        // then replaced by the blocks below.
        cs.setFee_UserType((short) 0);
        cs.setFee_terminate_Id("1");
        cs.setMSG_Id("");
        cs.setValid_Time("");
        cs.setAt_Time("");
        cs.setFeeType("01");
        cs.setFeeCode("0");
        cs.setMsg_Level((short) 0);
        cs.setTP_Pid((short) 0);
        cs.setTP_udhi((short) 0);

        if (sh.getMsgFmt() == 31) {
            cs.setMsg_Fmt((short) 4);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 1);
        } else if (sh.getMsgFmt() == 32) // wappush
        {
            cs.setMsg_Fmt((short) 8);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 1);
        } else if (sh.getMsgFmt() == 8) {
            cs.setMsg_Fmt((short) 8);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 0);
        } else {
            cs.setMsg_Fmt((short) 15);
        }

        if (param.getFeeType() == -99) {
            switch (sh.getFeeType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    cs.setFeeType("0" + (sh.getFeeType() + 1));
                    break;
                default:
                    cs.setFeeType("00");
                    break;
            }
        } else {//直接根据接口填写的计费类别来设置
            cs.setFeeType("0" + param.getFeeType());
        }

        //计费用户类型字段
        if (param.getFeeUserType() == -99) {
            // Unlike CMPP 3.0, msgType 0 gives Fee_UserType 0 here, not 3. A positive msgType n
            // gives n-1, and a negative one keeps the 0 set above.
            if (sh.getMsgType() == 0) {
                cs.setFee_UserType((short) sh.getMsgType());
            } else if (sh.getMsgType() > 0) {
                cs.setFee_UserType((short) (sh.getMsgType() - 1));
            }
        } else {//直接根据接口填写的传参，用户类型来处理
            cs.setFee_UserType((short) param.getFeeUserType());
        }

        return cs;
    }

    private static IDataPackage getEmppSubmit(ISubmit sh, IParameter chp) {

        int seqID = Empp_SeqNum.computeSequence();
        Empp_Submit cs = new Empp_Submit(seqID);
        cs.setMSG_Id("");
        // Pk_total and Pk_number are always 1 for EMPP, whatever the submit's own part counts are.
        cs.setPk_total((short) 1);
        cs.setPk_number((short) 1);
        cs.setRegistered_Delivery((short) 1);
        cs.setMsg_Level((short) 0);
        cs.setService_Id(sh.getServiceCode());
        cs.setFee_terminate_Id(sh.getDestMobileOne());
        cs.setFee_terminal_type((short) 0);
        cs.setTP_Pid((short) 0);
        cs.setTP_udhi((short) 0);
        // The submit's format is copied, then adjusted in order. 31 becomes 15, so the second
        // check cannot catch it, and 32 becomes 8 with TP_udhi 1. Any other value is sent as
        // given.
        cs.setMsg_Fmt((short) sh.getMsgFmt());
        if (cs.getMsg_Fmt() == 31) {
            cs.setMsg_Fmt((short) 15);
        }
        if (cs.getMsg_Fmt() == 32) {
            cs.setMsg_Fmt((short) 8);
            cs.setTP_Pid((short) 0);
            cs.setTP_udhi((short) 1);
        }

        cs.setMsg_src(chp.getSpID());
        cs.setValid_Time("");
        cs.setAt_Time("");
        cs.setSrc_Id(chp.getSpNumber() + sh.getLongCode());
        cs.setDestUsr_tl(sh.getMobileCount());
        cs.setDest_terminal_Id(sh.getMobile());
        cs.setDest_terminal_type((short) 0);
        cs.setMessageLength(sh.getContLen());
        cs.setSMsgContent(sh.getMessageContent());
        cs.setLinkId(sh.getLinkID());

        // EMPP ignores the parameter's fee overrides and derives fees only from the submit. For
        // msgType non-zero, a fee type below 9 is zero-padded after adding one, so 3 gives "04",
        // while 9 gives "10".
        if (sh.getMsgType() == 0) {
            cs.setFee_UserType((short) 3);
            cs.setFeeType("01");
            cs.setFeeCode("0");
        } else {
            cs.setFee_UserType((short) 3);
            if (sh.getFeeType() < 9) {
                cs.setFeeType("0" + (sh.getFeeType() + 1));
            } else {
                cs.setFeeType(String.valueOf(sh.getFeeType() + 1));
            }
            cs.setFeeCode(String.valueOf(sh.getFeeValue()));

        }
        return cs;
    }

    private static IDataPackage getSgipSubmit(ISubmit sh, IParameter param) {
        Sgip_Parameter chp = (Sgip_Parameter) param;
        String mobile = "";
        // Only the first destination is used, and it gets an "86" prefix unless it already starts
        // with one. For example, "13800000000" becomes "8613800000000". getDestMobileOne must not
        // be null here.
        if (sh.getDestMobileOne().startsWith("86")) {
            mobile = sh.getDestMobileOne();
        } else {
            mobile = "86" + sh.getDestMobileOne();
        }

        Sgip_Submit ss = new Sgip_Submit();

        // Seq1 is the numeric form of the configured node ID. Seq2 and seq3 come from the shared
        // global counters, unless the long getSubmit overload replaces them.
        ss.setSeq1(Sgip_MsgHead.str2int(chp.nodeID));
        ss.setSeq2(Sgip_Seq.getGlobalSeq_2());
        ss.setSeq3(Sgip_Seq.getGlobalSeq_3());
        ss.setSpNumber(chp.getSpNumber() + sh.getLongCode());
        // The user count is fixed at 1 to match the one-element number array, even if the submit
        // holds several mobiles.
        ss.setUserCount(1);
        ss.setUserNumber(new String[]{
                mobile
        });
        ss.setCorpId(chp.getSpID());
        ss.setServiceType(sh.getServiceCode());
        ss.setPriority(0);
        ss.setReportFlag(1);
        // Only formats 32, 15 and 31 set a coding. For any other format, MessageCoding is left as
        // Sgip_Submit initialises it.
        if (sh.getMsgFmt() == 32) {
            ss.setMessageCoding(8);
            ss.setTP_Pid(0);
            ss.setTP_udhi(1);
        } else if (sh.getMsgFmt() == 15) {
            ss.setMessageCoding(15);
        } else if (sh.getMsgFmt() == 31) {
            ss.setMessageCoding(4);
        }

        ss.setMessageLength(sh.getContLen());
        ss.setSMsgContent(sh.getMessageContent());
        ss.setReserve(sh.getLinkID());
        // This flag value is temporary: the fee-user-type block below always overwrites it unless
        // the parameter is -99 and msgType is negative.
        ss.setMorealatetoMTFlag(Integer.valueOf(chp.getMorelatetoMTFlag()));
        ss.setFeeType(sh.getFeeType());

        ss.setFeeValue(sh.getFeeValue());
        ss.setChargeTermID(chp.getChargeNumber());
        ss.setAgentFlag(chp.getAgentFlag());

        ss.setGivenValue(chp.getGivenValue());

        // SGIP uses its own fee-type table for -99. Submit types 0–2 become 1–3, 3 becomes 0, 4
        // stays 4, and anything else becomes 1. A configured value is passed as an int with no
        // padding.
        if (chp.getFeeType() == -99) {
            switch (sh.getFeeType()) {
                case 0:
                case 1:
                case 2:
                    ss.setFeeType(sh.getFeeType() + 1);
                    break;
                case 3:
                    ss.setFeeType(0);
                    break;
                case 4:
                    ss.setFeeType(4);
                    break;
                default:
                    ss.setFeeType(1);
                    break;
            }
        } else {//直接根据接口填写的计费类别来设置
            ss.setFeeType(chp.getFeeType());
        }

        //计费用户类型字段 
        if (chp.getFeeUserType() == -99) {
            // The fee user type is written into the MO-related flag. With -99, msgType 0 gives 2
            // and a positive n gives n-1.
            if (sh.getMsgType() == 0) {
                ss.setMorealatetoMTFlag(2);
            } else if (sh.getMsgType() > 0) {
                ss.setMorealatetoMTFlag(sh.getMsgType() - 1);
            }
        } else {//直接根据接口填写的传参，用户类型来处理  
            ss.setMorealatetoMTFlag(chp.getFeeUserType());
        }

        // A null charge number falls back to the prefixed destination, so for "13800000000" the
        // charge terminal is "8613800000000". An empty string is not treated as null and is sent
        // as is.
        if (chp.getChargeNumber() == null) {
            ss.setChargeTermID(mobile);
        } else {
            ss.setChargeTermID(chp.getChargeNumber());
        }

        return ss;

    }

    private static IDataPackage getSmgpSubmit(ISubmit sh, IParameter chp) {
        int seqID = Smgp_SeqNum.computeSequence();

        Smgp_Submit SS = new Smgp_Submit(seqID);

        // MsgType starts at 6 and is decided finally by the fee-user-type block at the end.
        SS.setMsgType(6);
        SS.setNeedReport(1);
        SS.setPriority(0);
        SS.setServiceID(sh.getServiceCode());
        // Fee fields depend on msgType 0–3. Type 1 puts the fee in FeeCode, 2 puts it in FixedFee,
        // and 3 puts it in both. Any other msgType leaves all three unset, and FeeType is replaced
        // below in every case anyway.
        if (sh.getMsgType() == 0) {
            SS.setFeeType("00");
            SS.setFeeCode("000000");
            SS.setFixedFee("000000");
        } else if (sh.getMsgType() == 1) {
            SS.setFeeType("01");
            SS.setFeeCode(String.valueOf(sh.getFeeValue()));
            SS.setFixedFee("000000");
        } else if (sh.getMsgType() == 2) {
            SS.setFeeType("02");
            SS.setFeeCode("000000");
            SS.setFixedFee(String.valueOf(sh.getFeeValue()));
        } else if (sh.getMsgType() == 3) {
            SS.setFeeType("03");
            SS.setFeeCode(String.valueOf(sh.getFeeValue()));
            SS.setFixedFee(String.valueOf(sh.getFeeValue()));
        }

        // Format 31 maps to 4 without setting content in this branch, and formats other than
        // 32/15/31 set no format. Content is set for all formats a few lines down regardless.
        if (sh.getMsgFmt() == 32) {
            SS.setMsgFormat(8);

            SS.setTP_pid(0);
            SS.setTP_udhi(1);
            SS.setSMsgContent(sh.getMessageContent());
        } else if (sh.getMsgFmt() == 15) {
            SS.setMsgFormat(15);
            SS.setSMsgContent(sh.getMessageContent());
        } else if (sh.getMsgFmt() == 31) {
            SS.setMsgFormat(4);
        }
        SS.setValidTime("");
        SS.setAtTime("");
        SS.setSrcTermID(chp.getSpNumber() + sh.getLongCode());
        // The charge terminal is always empty for SMGP, unlike SGIP, which falls back to the
        // destination.
        SS.setChargeTermID("");
        SS.setDestTermIDCount(sh.getMobileCount());
        SS.setDestTermID(sh.getMobile());
        SS.setSMsgContent(sh.getMessageContent());
        SS.setPkNumber(sh.getPkNumber());
        SS.setPkTotal(sh.getPkTotal());
        SS.setReserve("");


        Smgp_Parameter param = (Smgp_Parameter) chp;
        // 计费类别字段
        if (param.getFeeType() == -99) {
            // SMGP does not shift the fee type. Submit types 0–3 become "00"–"03", so 2 gives
            // "02", and anything else becomes "00". This differs from the CMPP tables, where 2
            // gives "03".
            switch (sh.getFeeType()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    SS.setFeeType("0" + sh.getFeeType());
                    break;
                default:
                    SS.setFeeType("00");
                    break;
            }
        } else {//直接根据自定义协议参数
            SS.setFeeType("0" + param.getFeeType());
        }

        //计费用户类型字段
        if (param.getFeeUserType() == -99) {
            // With -99, msgType 0 sets MsgType 5 and a positive msgType is copied as is. A
            // negative one keeps the initial 6.
            if (sh.getMsgType() == 0) {
                SS.setMsgType(5);
            } else if (sh.getMsgType() > 0) {
                SS.setMsgType(sh.getMsgType());
            }
        } else {//直接根据接口填写的传参，用户类型来处理
            SS.setMsgType(param.getFeeUserType());
        }
        return SS;
    }
}
