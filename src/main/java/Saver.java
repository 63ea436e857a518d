/*
 * Writes a save as big-endian ints: the player's money, then each opponent's balance in array
 * order, then each power item count. The data goes into a record store named "save" followed by
 * the slot number. A fresh store gets it as its first record, while later saves overwrite record
 * 1. Any exception is logged and not rethrown.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// 存档：玩家金钱、对手余额和道具数写入以存档位命名的记录库（GameCanvas 启动时读回）
public final class Saver {

    public final void save(MahjongScreen screen, int slot) {
        GameCanvas canvas = screen.canvas;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(canvas.player.getMoney());
            for (int i = 0; i < canvas.opponents.length; i++) {
                out.writeInt(canvas.opponents[i].getBalance());
            }
            for (int i = 0; i < canvas.powerItems.length; i++) {
                out.writeInt(canvas.powerItems[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // In a newly created store, addRecord hands out id 1, so every later save overwrites
            // that same record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            GameCanvas.log("save failed: " + e);
        }
    }
}
