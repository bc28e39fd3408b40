/*
 * Shell command that flips the transfer's passive mode and prints the new state, read back from
 * the transfer after it is set.
 */
package com.elrorio.ftcl.command;

import com.elrorio.filetransfer.FileTransfer;

public class PassiveCommand extends TransferCommand {

    public PassiveCommand(FileTransfer transfer) {
        super(transfer, "passive", "passive", "toggle passive transfer mode");
    }

    protected void run(String[] arguments) throws Exception {
        transfer.setPassive(!transfer.getPassive());
        System.out.println("Passive mode " + (transfer.getPassive() ? "on" : "off") + ".");
    }
}
