/*
 * Encodes a ListReply as an int item count followed by that many FileInfo entries. Each entry is
 * delegated to one shared FileInfoCodec. read takes the count first and then passes it to
 * readItems, and write mirrors this by sending the list size before calling writeItems.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.FileInfo;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.ListReply;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.IntSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class MessageListCodec
implements Codec<FtpMessage> {
    /**
     * A single FileInfoCodec instance serves every item in both directions.
     */
    private final FileInfoCodec itemCodec = new FileInfoCodec();

    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // The count argument is evaluated before readItems runs, so the count's int is consumed
        // before the first item's bytes.
        return new ListReply(this.readItems(in, IntSerializer.readInt(in)));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        ListReply listReply = (ListReply)message;
        // The size goes out ahead of the items because the reader uses it as its loop bound.
        IntSerializer.writeInt(listReply.items.size(), out);
        this.writeItems(listReply.items, out);
    }

    private List<FileInfo> readItems(InputStream in, int count) throws IOException {
        int[] state = FlowState.getState();
        LinkedList<FileInfo> items = new LinkedList<FileInfo>();
        // The post-decrement test runs the body exactly count times. For example, a count of 2
        // reads two items, while a count of 0 or any negative count skips the loop and yields an
        // empty list.
        while (count-- > 0) {
            FileInfo item = this.itemCodec.read(in);
            if (state != null) {
                return items;
            }
            items.add(item);
        }
        return items;
    }

    private void writeItems(List<FileInfo> items, OutputStream out) throws IOException {
        int[] state = FlowState.getState();
        for (FileInfo item : items) {
            this.itemCodec.write(item, out);
            if (state == null) continue;
            break;
        }
    }
}
