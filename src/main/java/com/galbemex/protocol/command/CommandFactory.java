/*
 * Turns a received WifiCmdPacket into a typed Packet subclass. The constructor reads the command
 * id from the packet's data and checks it with Packet.isSupportedCommand. It then builds the
 * matching class from the same data bytes. getCommand returns the result later, and that result is
 * null when the id is unsupported or has no case in the switch.
 */
package com.galbemex.protocol.command;

import com.galbemex.data.Packet;
import com.galbemex.data.WifiCmdPacket;

/**
 * 通过二进制数据，创建控制命令
 */
public class CommandFactory {

    /**
     * Stays null unless the constructor matches an id, so callers of getCommand must check for
     * null.
     */
    private Packet command = null;

    public CommandFactory(WifiCmdPacket p) {
        short commandId = Packet.parseCommandId(p.data);
        if (Packet.isSupportedCommand(commandId)) {
            switch (commandId) {
                case 1:
                    command = new HandshakeCommand(p.data);
                    break;
                case 3:
                    command = new RequestCommand(p.data);
                    break;
                case 2:
                    command = new FetchDataCommand(p.data);
                    break;
                case 5:
                    command = new QueryVersionCommand(p.data);
                    break;
                case 9:
                    command = new QueryInfoCommand(p.data);
                    break;
                case 4:
                    command = new QueryStatusCommand(p.data);
                    break;
                case 6:
                    command = new QueryTimerCommand(p.data);
                    break;
                case 8:
                    command = new SetLockCommand(p.data);
                    break;
                case 12:
                    command = new SetSwitchCommand(p.data);
                    break;
                case 10:
                    command = new SetFlagCommand(p.data);
                    break;
            }
        }
    }

    public Packet getCommand() {
        return command;
    }
}
