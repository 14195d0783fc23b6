/*
 * Keeps the whole page hierarchy in one _index.json at the base directory. The file holds a root
 * object whose "child_pages" array contains nodes with id, title, dir_name, order and
 * has_children, each with its own child_pages. read, exists and write map a directory on disk to a
 * node: they relativize it against the base directory and follow each path segment through the
 * child whose dir_name matches. setBaseDir must run before them, and they share a read/write lock
 * so that a write's read-modify-save is not interleaved with reads. The other public methods only
 * change ObjectNode trees in memory, without the lock, and their changes reach disk only through
 * write.
 */
package pro.drarinia.axenapi.web.service;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.stereotype.Service;

/**
 * Сервис для работы с корневым индексным файлом _index.json иерархии страниц.
 * Инкапсулирует чтение, запись и мутации узлов индекса.
 */
@Service
public class IndexJsonService {

	public static final String INDEX_FILE_NAME = "_index.json";

	/**
	 * Pretty-prints with one tab per level of object nesting and the system line separator.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper()
	        .enable(SerializationFeature.INDENT_OUTPUT)
	        .setDefaultPrettyPrinter(new DefaultPrettyPrinter()
	                .withObjectIndenter(new DefaultIndenter("\t", DefaultIndenter.SYS_LF)));


	/**
	 * Absolute, normalized root of the index. It stays null until setBaseDir runs, and every
	 * locked method checks it through ensureBaseDirSet.
	 */
	private volatile Path baseDir;
	private final ReadWriteLock baseDirLock = new ReentrantReadWriteLock();

	/**
	 * Устанавливает базовую директорию для работы с индексом.
	 * Должен быть вызван перед использованием любых методов.
	 * 
	 * @param baseDir базовая директория
	 */
	public void setBaseDir(Path baseDir) {
		if (baseDir == null) {
			throw new IllegalArgumentException("baseDir cannot be null");
		}
		// Stored normalized so getRelativePath can compare it with equals and relativize against
		// it.
		this.baseDir = baseDir.toAbsolutePath().normalize();
	}

	/**
	 * Возвращает текущую базовую директорию.
	 * 
	 * @return базовая директория или null, если не установлена
	 */
	public Path getBaseDir() {
		return baseDir;
	}

	/**
	 * Builds a detached node with an empty child_pages array; nothing is saved.
	 */
	public ObjectNode newIndex(String id, String title) {
		ObjectNode node = objectMapper.createObjectNode();
		node.put("id", id);
		node.put("title", title);
		node.set("child_pages", objectMapper.createArrayNode());
		return node;
	}

	/**
	 * A missing _index.json reads as an empty root, so the base directory itself counts as
	 * existing and any other path does not. A read or parse failure also yields false.
	 */
	public boolean exists(Path dir) {
		baseDirLock.readLock().lock();
		try {
			ensureBaseDirSet();
			String rel = getRelativePath(baseDir, dir);
			ObjectNode root = readRootIndex(baseDir);
			return findNodeByPath(root, rel) != null;
		} catch (IOException e) {
			return false;
		} finally {
			baseDirLock.readLock().unlock();
		}
	}

	/**
	 * Each call parses the file afresh and returns a node of that tree, so edits to the node are
	 * lost unless it is passed back to write.
	 */
	public ObjectNode read(Path dir) throws IOException {
		baseDirLock.readLock().lock();
		try {
			ensureBaseDirSet();
			String rel = getRelativePath(baseDir, dir);
			ObjectNode root = readRootIndex(baseDir);
			ObjectNode node = findNodeByPath(root, rel);
			if (node == null) {
				throw new IOException("Node not found for path: " + rel);
			}
			return node;
		} finally {
			baseDirLock.readLock().unlock();
		}
	}

	/**
	 * Replaces the node for dir and saves the whole file. For the base directory, setAll merges
	 * the index fields into the root and keeps root fields the index lacks. Otherwise the old
	 * child with the same dir_name is removed and a copy of index is appended under its parent,
	 * which must already exist.
	 */
	public void write(Path dir, ObjectNode index) throws IOException {
		baseDirLock.writeLock().lock();
		try {
			ensureBaseDirSet();
			String rel = getRelativePath(baseDir, dir);
			ObjectNode root = readRootIndex(baseDir);

			if (".".equals(rel)) {
				root.setAll(index);
			} else {
				removeNodeByPath(root, rel);
				String dirName = dir.getFileName().toString();
				ObjectNode newNode = objectMapper.createObjectNode();
				newNode.setAll(index);
				// dir_name is the lookup key for findNodeByPath, so a copy without one gets the
				// directory's own name. A dir_name already present is kept even if it differs from
				// the directory's name.
				if (!newNode.has("dir_name")) {
					newNode.put("dir_name", dirName);
				}
				// For example, rel "a/b/c" gives the parent "a/b", and rel "a" gives the root.
				String parentRel = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : ".";
				ObjectNode parent = ".".equals(parentRel) ? root : findNodeByPath(root, parentRel);
				if (parent == null) {
					throw new IOException("Parent not found for: " + rel);
				}
				getOrCreateChildren(parent).add(newNode);
			}
			// Saving sorts every child array by id, so the new node does not stay at the end of
			// the array.
			writeRootIndex(root);
		} finally {
			baseDirLock.writeLock().unlock();
		}
	}

	public void addOrUpdateChild(ObjectNode parentIndex, String id, String title, boolean hasChildren) {
		addOrUpdateChild(parentIndex, id, title, hasChildren, null, null);
	}

	/**
	 * Matches children by id. A match only has its title and has_children updated, keeping its
	 * order and dir_name; otherwise a new child is appended with an order after the highest one
	 * present.
	 */
	public void addOrUpdateChild(ObjectNode parentIndex, String id, String title, boolean hasChildren, String fileContent, JsonNode sourceTags) {
		ArrayNode children = parentIndex.has("child_pages") && parentIndex.get("child_pages").isArray() ?
		(ArrayNode) parentIndex.get("child_pages") : objectMapper.createArrayNode();

		boolean exists = false;
		for (JsonNode child : children) {
			if (child.has("id") && id.equals(child.get("id").asText())) {
				if (child instanceof ObjectNode childObj) {
					childObj.put("title", title);
					childObj.put("has_children", hasChildren);
				}
				exists = true;
				break;
			}
		}

		if (!exists) {
			// Determine next order
			int nextOrder;
			{
				int maxOrder = 0;
				for (JsonNode ch : children) {
					if (ch.has("order")) {
						try {
							maxOrder = Math.max(maxOrder, ch.get("order").asInt());
						} catch (RuntimeException ignored) {}
					}
				}
				// For example, orders 1 and 3 give 4, while no children, or only orders of zero or
				// below, give 1.
				nextOrder = Math.max(1, maxOrder + 1);
			}
			ObjectNode child = objectMapper.createObjectNode();
			child.put("id", id);
			child.put("title", title);
			child.put("order", nextOrder);
			child.put("has_children", hasChildren);

			// Generate dir_name from title only
			String dirName = sanitizeName(title);
			child.put("dir_name", dirName);

			child.set("child_pages", objectMapper.createArrayNode());
			children.add(child);
		}
		// Reattaches the array, which matters when child_pages was missing or not an array and a
		// new one was built above.
		parentIndex.set("child_pages", children);
	}

	private String sanitizeName(String name) {
		// Trims first, then replaces each of \ / : * ? " < > | with an underscore; e.g. " Q/A:
		// notes " becomes "Q_A_ notes".
		String s = name.trim();
		s = s.replaceAll("[\\\\/:*?\"<>|]", "_");
		return s;
	}


	/**
	 * Unlike addOrUpdateChild, renames every child with the id rather than only the first, and
	 * returns whether any child matched.
	 */
	public boolean updateChildTitle(ObjectNode parentIndex, String id, String newTitle) {
		if (!parentIndex.has("child_pages") || !parentIndex.get("child_pages").isArray()) {
			return false;
		}
		boolean updated = false;
		for (JsonNode child : parentIndex.get("child_pages")) {
			if (child.has("id") && id.equals(child.get("id").asText())) {
				if (child instanceof ObjectNode childObj) {
					childObj.put("title", newTitle);
				}
				updated = true;
			}
		}
		return updated;
	}

	public void removeChild(ObjectNode parentIndex, String id) {
		if (!parentIndex.has("child_pages") || !parentIndex.get("child_pages").isArray()) {
			return;
		}
		ArrayNode children = (ArrayNode) parentIndex.get("child_pages");
		ArrayNode newChildren = objectMapper.createArrayNode();
		for (JsonNode child : children) {
			// Keeps only children that have an id different from the given one, so children
			// without an id are dropped as well.
			if (child.has("id") && !id.equals(child.get("id").asText())) {
				newChildren.add(child);
			}
		}
		parentIndex.set("child_pages", newChildren);
	}

	/**
	 * Works depth-first and merges children that share a dir_name, or their title when dir_name is
	 * missing or null. The later duplicate replaces the earlier one but keeps its position, so
	 * [x:A, y:B, x:C] keyed by dir_name becomes [C, B]. Children with neither key get a random key
	 * and are never merged, and entries that are not objects are dropped.
	 */
	public void deduplicateChildPages(ObjectNode node) {
		if (node == null || !node.has("child_pages") || !node.get("child_pages").isArray()) {
			return;
		}
		ArrayNode children = (ArrayNode) node.get("child_pages");
		if (children.isEmpty()) {
			return;
		}
		Map<String, JsonNode> uniquePages = new LinkedHashMap<>();
		for (JsonNode child : children) {
			if (child instanceof ObjectNode childObj) {
				deduplicateChildPages(childObj);
				// Use dir_name (or title) as the key for deduplication
				String key = childObj.has("dir_name") && !childObj.get("dir_name").isNull()
					? childObj.get("dir_name").asText()
					: (childObj.has("title") ? childObj.get("title").asText() : null);
				if (key != null) {
					uniquePages.put(key, childObj);
				} else {
					uniquePages.put("unknown_" + UUID.randomUUID(), childObj);
				}
			}
		}
		children.removeAll();
		uniquePages.values().forEach(children::add);
	}

	/**
	 * Returns 0 when the page is absent or has no order; applyChildOrder treats an old order of 0
	 * as a fresh insertion.
	 */
	public int getChildOrder(ObjectNode parent, String pageId) {
		if (parent == null || !parent.has("child_pages") || !parent.get("child_pages").isArray()) {
			return 0;
		}
		for (JsonNode child : parent.get("child_pages")) {
			if (child.has("id") && pageId.equals(child.get("id").asText())) {
				return child.has("order") && !child.get("order").isNull() ? child.get("order").asInt() : 0;
			}
		}
		return 0;
	}

	public void ensureChildOrdersAssigned(ObjectNode parent) {
		if (parent == null || !parent.has("child_pages") || !parent.get("child_pages").isArray()) {
			return;
		}
		ArrayNode children = (ArrayNode) parent.get("child_pages");
		int maxOrder = 0;
		for (JsonNode ch : children) {
			if (ch.has("order") && !ch.get("order").isNull()) {
				maxOrder = Math.max(maxOrder, ch.get("order").asInt());
			}
		}
		// Children without an order are numbered after the current maximum, in array order; e.g.
		// [2, none, none] becomes [2, 3, 4].
		int next = Math.max(1, maxOrder + 1);
		for (JsonNode ch : children) {
			if (ch instanceof ObjectNode chObj && (!chObj.has("order") || chObj.get("order").isNull())) {
				chObj.put("order", next++);
			}
		}
	}

	/**
	 * Reads the page's current order only after filling in missing orders, so a page that is
	 * present has a positive old order. If the page is absent, the old order is 0: the siblings
	 * are shifted as for an insertion, and no node receives the target order.
	 */
	public void applyChildOrder(ObjectNode parent, String pageId, int newOrder) {
		if (parent == null || !parent.has("child_pages") || !parent.get("child_pages").isArray()) {
			return;
		}
		ensureChildOrdersAssigned(parent);
		int oldOrder = getChildOrder(parent, pageId);
		applyChildOrder(parent, pageId, newOrder, oldOrder);
	}

	public void applyChildOrder(ObjectNode parent, String pageId, int newOrder, int explicitOldOrder) {
		if (parent == null || !parent.has("child_pages") || !parent.get("child_pages").isArray()) {
			return;
		}
		ensureChildOrdersAssigned(parent);

		// Normalize newOrder to assign immediately after removing old position
		int oldOrder = explicitOldOrder;
		int targetOrder = newOrder;
		// newOrder counts positions before the page is taken out, so moving down lands one place
		// lower. With A1 B2 C3 D4, moving A to 3 gives target 2: B shifts to 1 and A becomes 2,
		// leaving B1 A2 C3 D4.
		if (oldOrder > 0 && newOrder > oldOrder) {
			// Effective insertion index after removal should be newOrder - 1 when moving down
			targetOrder = newOrder - 1;
		}
		if (oldOrder == targetOrder) {
			return;
		}

		ArrayNode children = (ArrayNode) parent.get("child_pages");
		// Moving up, e.g. D from 4 to 2, shifts B and C to 3 and 4. Siblings without an id or an
		// order are skipped.
		for (JsonNode ch : children) {
			if (!(ch instanceof ObjectNode chObj) || !ch.has("id") || pageId.equals(ch.get("id").asText()) || !ch.has("order") || ch.get("order").isNull()) {
				continue;
			}
			int cur = ch.get("order").asInt();
			int upd = cur;
			if (oldOrder == 0) {
				// Insert at targetOrder: shift [targetOrder..] to the right
				if (cur >= targetOrder) {
					upd = cur + 1;
				}
			} else {
				if (targetOrder < oldOrder) {
					// Moving up: shift [targetOrder..oldOrder-1] to the right by 1
					if (cur >= targetOrder && cur < oldOrder) {
						upd = cur + 1;
					}
				} else {
					// Moving down: shift [oldOrder+1..targetOrder] to the left by 1
					if (cur > oldOrder && cur <= targetOrder) {
						upd = cur - 1;
					}
				}
			}
			if (upd != cur) {
				chObj.put("order", upd);
			}
		}
		for (JsonNode ch : children) {
			// Only the first child with pageId receives the target order.
			if (ch instanceof ObjectNode chObj && ch.has("id") && pageId.equals(ch.get("id").asText())) {
				chObj.put("order", targetOrder);
				break;
			}
		}
	}

	/**
	 * Нормализует порядки дочерних узлов так, чтобы они шли последовательно без пропусков и дубликатов (1..N).
	 * Применяется рекурсивно ко всему поддереву после перемещений.
	 */
	public void compactChildOrders(ObjectNode parentNode) {
		// Numbers follow the current array position, not the old order values, and entries that
		// are not objects get no number. Saved arrays are sorted by id, so compacting a freshly
		// read tree numbers the pages in id order.
		if (parentNode == null || !parentNode.has("child_pages") || !parentNode.get("child_pages").isArray()) {
			return;
		}
		ArrayNode children = (ArrayNode) parentNode.get("child_pages");
		int order = 1;
		for (int i = 0; i < children.size(); i++) {
			JsonNode ch = children.get(i);
			if (ch instanceof ObjectNode chObj) {
				chObj.put("order", order++);
				if (chObj.has("child_pages")) {
					compactChildOrders(chObj);
				}
			}
		}
	}

	/**
	 * Исправляет дублирующиеся значения order у дочерних узлов.
	 * Сохраняет первое вхождение каждого order, остальные получают следующий свободный номер.
	 * Применяется рекурсивно ко всему поддереву.
	 */
	public void fixDuplicateOrders(ObjectNode node) {
		// For orders [1, 2, 2, 3], 1 and 3 are unique and reserved up front. The first 2 is still
		// free and is kept, and the second steps past the taken 2 and 3 to 4, giving [1, 2, 4, 3].
		// Children without an order are left alone.
		if (node == null || !node.has("child_pages") || !node.get("child_pages").isArray()) {
			return;
		}
		ArrayNode children = (ArrayNode) node.get("child_pages");

		// Собираем статистику по ордерам
		Map<Integer, Integer> orderCount = new HashMap<>();
		for (JsonNode child : children) {
			if (child.has("order") && !child.get("order").isNull()) {
				int ord = child.get("order").asInt();
				orderCount.merge(ord, 1, Integer::sum);
			}
		}

		// Находим уникальные значения ордеров
		Set<Integer> uniqueOrders = new HashSet<>();
		for (Map.Entry<Integer, Integer> entry : orderCount.entrySet()) {
			if (entry.getValue() == 1) {
				uniqueOrders.add(entry.getKey());
			}
		}

		// Перезаписываем дубликаты
		Set<Integer> usedOrders = new HashSet<>(uniqueOrders);
		// Because every unique value is reserved first, a duplicate never takes a number that a
		// later child already owns.
		for (int i = 0; i < children.size(); i++) {
			JsonNode child = children.get(i);
			if (!(child instanceof ObjectNode childObj)) {
				continue;
			}

			// Рекурсия
			if (childObj.has("child_pages") && childObj.get("child_pages").isArray()) {
				fixDuplicateOrders(childObj);
			}

			if (childObj.has("order") && !childObj.get("order").isNull()) {
				int currentOrder = childObj.get("order").asInt();
				if (uniqueOrders.contains(currentOrder)) {
					// Этот ордер уникален — просто помечаем как использованный
					usedOrders.add(currentOrder);
				} else {
					// Ленивый поиск ближайшего свободного ордера
					int newOrder = currentOrder;
					while (usedOrders.contains(newOrder)) {
						newOrder++;
					}
					childObj.put("order", newOrder);
					usedOrders.add(newOrder);
				}
			}
		}
	}

	public boolean hasDuplicateOrders(ObjectNode node) {
		if (node == null || !node.has("child_pages") || !node.get("child_pages").isArray()) {
			return false;
		}
		ArrayNode children = (ArrayNode) node.get("child_pages");
		Set<Integer> seen = new HashSet<>();
		for (JsonNode child : children) {
			// has("order") alone admits a JSON null, whose asInt is 0, so two null orders count as
			// duplicates here, although fixDuplicateOrders leaves them alone. Returns true at the
			// first duplicate found at any depth.
			if (child.has("order")) {
				int ord = child.get("order").asInt();
				if (!seen.add(ord)) {
					return true;
				}
			}
			if (child instanceof ObjectNode childObj && childObj.has("child_pages")) {
				if (hasDuplicateOrders(childObj)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For example, base /repo and dir /repo/a/b give "a/b". Backslashes become slashes so Windows
	 * paths split the same way.
	 */
	private static String getRelativePath(Path baseDir, Path dir) {
		if (dir.toAbsolutePath().normalize().equals(baseDir)) {
			return ".";
		}
		return baseDir.relativize(dir.toAbsolutePath().normalize()).toString().replace("\\", "/");
	}

	/**
	 * A missing file yields an empty root without creating the file. A top-level value that is not
	 * a JSON object fails with IOException.
	 */
	private ObjectNode readRootIndex(Path rootPath) throws IOException {
		Path rootIndex = rootPath.resolve(INDEX_FILE_NAME);
		if (!Files.exists(rootIndex)) {
			return createEmptyRootIndex();
		}
		JsonNode node = objectMapper.readTree(rootIndex.toFile());
		if (!(node instanceof ObjectNode obj)) {
			throw new IOException("Invalid root index format");
		}
        return obj;
    }

    private void writeRootIndex(ObjectNode index) throws IOException {
        // Writes under the field baseDir, creating the directory if it is absent, and sorts the
        // given tree in place before saving it.
        Path rootIndex = baseDir.resolve(INDEX_FILE_NAME);
        Files.createDirectories(baseDir);

        // Сортировка child_pages по ID (строковое сравнение)
        sortChildPagesById(index);

        objectMapper.writeValue(rootIndex.toFile(), index);
    }

    /**
     * Рекурсивно сортирует child_pages по полю id.
     */
    void sortChildPagesById(ObjectNode node) {
        // Compares ids as strings, so "10" sorts before "9", and nodes without an id sort first as
        // an empty string. List.sort is stable, so nodes with equal ids keep their relative order.
        if (node == null || !node.has("child_pages") || !node.get("child_pages").isArray()) {
            return;
        }
        ArrayNode children = (ArrayNode) node.get("child_pages");
        if (children.isEmpty()) {
            return;
        }

        // Сортируем дочерние узлы по полю "id"
        List<JsonNode> sorted = new ArrayList<>();
        children.forEach(sorted::add);
        sorted.sort(Comparator
                .comparing(n -> n.has("id") ? n.get("id").asText() : "",
                        Comparator.nullsFirst(Comparator.naturalOrder())));

        children.removeAll();
        sorted.forEach(children::add);

        // Рекурсия по дочерним узлам
        for (JsonNode child : children) {
            if (child instanceof ObjectNode childObj) {
                sortChildPagesById(childObj);
            }
        }
    }

	private ObjectNode createEmptyRootIndex() {
		ObjectNode root = objectMapper.createObjectNode();
		root.set("child_pages", objectMapper.createArrayNode());
		return root;
	}

	private ObjectNode findNodeByPath(ObjectNode root, String relativePath) {
		if (relativePath == null || relativePath.isEmpty() || ".".equals(relativePath)) {
			return root;
		}
		// Splits on runs of / or \, so "a//b" walks to a and then b. Returns null as soon as a
		// segment has no child with that dir_name.
		String[] parts = relativePath.split("[\\\\/]+");
		ObjectNode current = root;
		for (String dirName : parts) {
			current = findChildByDirName(current, dirName);
			if (current == null) {
				return null;
			}
		}
		return current;
	}

	private ObjectNode findChildByDirName(ObjectNode parent, String dirName) {
		if (!parent.has("child_pages") || !parent.get("child_pages").isArray()) {
			return null;
		}
		for (JsonNode child : parent.get("child_pages")) {
			if (child instanceof ObjectNode obj && child.has("dir_name") && dirName.equals(child.get("dir_name").asText())) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Finds the parent in the same way and removes its first child whose dir_name equals the last
	 * segment. Returns false if the parent or the child is missing.
	 */
	private boolean removeNodeByPath(ObjectNode root, String relativePath) {
		if (".".equals(relativePath)) {
			return false;
		}
		String[] parts = relativePath.split("[\\\\/]+");
		String parentPath = parts.length > 1 ? String.join("/", Arrays.copyOf(parts, parts.length - 1)) : ".";
		String targetDirName = parts[parts.length - 1];
		ObjectNode parent = ".".equals(parentPath) ? root : findNodeByPath(root, parentPath);
		if (parent == null) {
			return false;
		}
		return removeChildByDirName(parent, targetDirName);
	}

	private boolean removeChildByDirName(ObjectNode parent, String dirName) {
		// getOrCreateChildren may attach an empty child_pages array to the parent as a side
		// effect.
		ArrayNode children = getOrCreateChildren(parent);
		for (int i = 0; i < children.size(); i++) {
			JsonNode child = children.get(i);
			if (child.has("dir_name") && dirName.equals(child.get("dir_name").asText())) {
				children.remove(i);
				return true;
			}
		}
		return false;
	}

	private ArrayNode getOrCreateChildren(ObjectNode node) {
		if (!node.has("child_pages") || !node.get("child_pages").isArray()) {
			ArrayNode arr = objectMapper.createArrayNode();
			node.set("child_pages", arr);
			return arr;
		}
		return (ArrayNode) node.get("child_pages");
	}

	private void ensureBaseDirSet() {
		if (baseDir == null) {
			throw new IllegalStateException("baseDir not set in IndexJsonService. Call setBaseDir() first.");
		}
	}
}
