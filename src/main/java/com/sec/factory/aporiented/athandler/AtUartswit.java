package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * Switches the UART between the AP and the modem (CP) through the UART_SEL node: UARTSWIT=0,0 to
 * AP, UARTSWIT=0,1 to CP, UARTSWIT=1,0 reads it. The OK of a switch goes out before the switch,
 * since the line may be on the UART that is switched away.
 */
public class AtUartswit extends AtCommandHandler {
    public AtUartswit(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "UARTSWIT";
        CLASS_NAME = "AtUartswit";
        NUM_ARGS = 2;
        this.writer = writer;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"1", "0"})) {
            String path = Support.Kernel.read("UART_SEL");
            return path == null ? responseNG(argu[0]) : responseString(argu[0], path);
        } else if (checkArgu(argu, new String[] {"0", "0"}) || checkArgu(argu, new String[] {"0", "1"})) {
            String path = "1".equals(argu[1]) ? "CP" : "AP";
            if (!Support.Kernel.isExistFile("UART_SEL")) {
                return responseNG(argu[0]);
            }
            writer.write(responseOK(argu[0]));
            boolean result = Support.Kernel.writeNsync("UART_SEL", path);
            FtUtil.log_d(CLASS_NAME, "handleCommand", "UART to " + path + " : " + result);
            return null;
        }
        return responseNA();
    }
}
