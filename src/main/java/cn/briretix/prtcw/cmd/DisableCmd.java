/*
 * DISABLE: the same as EnableCmd, switching off; status 7 takes the user down from the stage.
 */
package cn.briretix.prtcw.cmd;

public class DisableCmd extends EnableCmd {
    public DisableCmd() {
        super();
        this.code = CmdCode.DISABLE;
    }
}
