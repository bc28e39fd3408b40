package com.elrorio.filetransfer;

/**
 * This FileTransferResponseEvent handles the event when the response from the Server is received.
 */
public class FileTransferResponseEvent extends FileTransferEvent {
    private String response;

    /**
     * Creates a FileTransferResponseEvent that contains the response from the server.
     * @param obj   The java.lang.Object on which the Event initially occurred.
     * @param response   The response message from the server.
     */
    public FileTransferResponseEvent(Object obj, String response) {
        super(obj);
        this.response = response;
    }

    /**
     * Gets the response from the server.
     * @return  The response from the server.
     */
    public String getResponse() {
        return response;
    }

    /**
     * The appropriate method is called depending on the type of FileTransferEvent.
     * @param target   The target of the event.
     */
    @Override
    public void accept(FileTransferListener target) {
        if (!branchFlag) {if (target == null) return;}
        target.responseReceived(this);
    }
}
