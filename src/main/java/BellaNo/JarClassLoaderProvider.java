package BellaNo;

import java.io.File;
import java.io.IOException;

class JarClassLoaderProvider implements ClassSource {
	private SourceConfig config;
	private ClassLoader classLoader;

	/**
	 * Initializes a new instance of the JarClassLoaderProvider class.
	 * 
	 * @param fileName
	 *        The file to load classes from; it must exist.
	 * @param config
	 *        The configuration of this provider.
	 * @throws IOException
	 *        If the file does not exist.
	 */
	public JarClassLoaderProvider(String fileName, SourceConfig config) throws IOException {
		this.config = config;
		File file = new File(fileName);
		// The existence check runs before the loader is built. The canonical path resolves
		// relative parts and links.
		if (!file.exists()) {
			throw new IOException("File does not exist.");
		}

		this.classLoader = ClassLoaders.fromPath(file.getCanonicalPath());
	}

	@Override
	public SourceEntry findEntry(String key) throws ColumnException {
		// This provider never supplies entries; it only resolves classes.
		return null;
	}

	@Override
	public ClassInfo findClass(String pname, int utilityType) throws ColumnException {
		// utilityType is ignored. A missing class yields null rather than an exception.
		ClassInfo classInfo = new ClassInfo();
		try {
			classInfo.type = classLoader.loadClass(pname);
			return (classInfo.type == null) ? null : classInfo;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
