/*
 * Stand-in: a small pure-Java replacement for the Kyoto Cabinet Java binding (kyotocabinet.DB),
 * which no registry serves. Written from its callers.
 */
package kyotocabinet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 键值库: byte[] 键 (按无符号字节序排序) 和 byte[] 值, 保存在内存中.
 * open 之后每次修改追加写入文件 (a log replayed and compacted on open and close); 未 open 时只在内存中.
 */
public class DB {

	private static final Logger logger = LoggerFactory.getLogger(DB.class);

	public static final int OREADER = 1;
	public static final int OWRITER = 2;
	public static final int OCREATE = 4;
	public static final int OTRUNCATE = 8;

	private static final int OP_SET = 1;
	private static final int OP_REMOVE = 2;

	/**
	 * Keys are kept in unsigned byte order whatever the path, whereas Kyoto Cabinet picks the
	 * database kind by the path's extension and only tree databases keep key order.
	 */
	final ConcurrentSkipListMap<byte[], byte[]> map = new ConcurrentSkipListMap<byte[], byte[]>(
			new Comparator<byte[]>() {
				public int compare(byte[] a, byte[] b) {
					int n = Math.min(a.length, b.length);
					for (int i = 0; i < n; i++) {
						int d = (a[i] & 0xff) - (b[i] & 0xff);
						if (d != 0) {
							return d;
						}
					}
					return a.length - b.length;
				}
			});

	private File file;
	private DataOutputStream log;
	private boolean writable = true;

	/**
	 * 打开库文件.
	 * @param path 文件路径
	 * @param mode OREADER 或 OWRITER, 可加 OCREATE, OTRUNCATE
	 */
	public synchronized boolean open(String path, int mode) {
		// An already open database is closed and reopened here, whereas Kyoto Cabinet fails open
		// on a database that is already open.
		close();
		File f = new File(path);
		writable = (mode & OWRITER) != 0;
		try {
			if ((mode & OTRUNCATE) != 0 && writable) {
				f.delete();
			}
			if (f.exists()) {
				load(f);
			} else if ((mode & OCREATE) == 0 || !writable) {
				return false;
			}
			file = f;
			if (writable) {
				compact();
			}
			return true;
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("打开 " + path + " 失败", e);
			}
			return false;
		}
	}

	/** 写出全部记录并关闭文件 */
	public synchronized boolean close() {
		// Closing a database that was never opened returns true in this stub, whereas Kyoto
		// Cabinet returns false.
		if (file == null) {
			return true;
		}
		try {
			if (writable) {
				compact();
			}
			if (log != null) {
				log.close();
			}
			return true;
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("关闭 " + file + " 失败", e);
			}
			return false;
		} finally {
			log = null;
			file = null;
			map.clear();
		}
	}

	/** 没有时返回 null */
	public byte[] get(byte[] key) {
		return key == null ? null : map.get(key);
	}

	public synchronized boolean set(byte[] key, byte[] value) {
		// Before open, writable is true, so a set works in memory only, whereas Kyoto Cabinet
		// fails every write to a database that is not opened.
		if (key == null || value == null || !writable) {
			return false;
		}
		map.put(key.clone(), value.clone());
		return append(OP_SET, key, value);
	}

	/** 没有该记录时返回 false */
	public synchronized boolean remove(byte[] key) {
		if (key == null || !writable || map.remove(key) == null) {
			return false;
		}
		return append(OP_REMOVE, key, null);
	}

	public Cursor cursor() {
		return new Cursor(this);
	}

	private boolean append(int op, byte[] key, byte[] value) {
		if (log == null) {
			return true;
		}
		try {
			write(log, op, key, value);
			log.flush();
			return true;
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("写 " + file + " 失败", e);
			}
			return false;
		}
	}

	private static void write(DataOutputStream out, int op, byte[] key, byte[] value) throws IOException {
		out.writeByte(op);
		out.writeInt(key.length);
		out.write(key);
		if (op == OP_SET) {
			out.writeInt(value.length);
			out.write(value);
		}
	}

	/** 重放文件中的记录 (a torn last record is dropped) */
	private void load(File f) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		try {
			while (true) {
				int op = in.read();
				if (op < 0) {
					break;
				}
				byte[] key = new byte[in.readInt()];
				in.readFully(key);
				if (op == OP_SET) {
					byte[] value = new byte[in.readInt()];
					in.readFully(value);
					map.put(key, value);
				} else {
					map.remove(key);
				}
			}
		} catch (EOFException e) {
			if (logger.isWarnEnabled()) {
				logger.warn("{} 末尾记录不完整, 已忽略", f);
			}
		} finally {
			in.close();
		}
	}

	/** 把当前全部记录写成新文件, 再以追加方式打开 */
	private void compact() throws IOException {
		if (log != null) {
			log.close();
			log = null;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
		try {
			for (Map.Entry<byte[], byte[]> e : map.entrySet()) {
				write(out, OP_SET, e.getKey(), e.getValue());
			}
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("不能改名 " + tmp + " 为 " + file);
			}
		}
		log = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
	}
}
