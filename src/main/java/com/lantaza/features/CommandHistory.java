/*
 * Keeps an in-memory list of recorded commands with timestamp, sender and success flag, persisted
 * as pipe-separated lines in lantaza_command_history.txt in the working directory. init loads the
 * file at start-up, recordCommand appends and rewrites the whole file on every tenth recorded
 * command, and shutdown writes it once more so the remainder is kept. The queries for recent,
 * searched, failed, counted and top commands all derive from the same list, grouping by the first
 * space-separated word of each command.
 */
package com.lantaza.features;

import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * 命令历史记录 - 记录玩家的命令历史
 */
public class CommandHistory {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final List<CommandEntry> history = new ArrayList<>();
    /**
     * Applies to recording only; loadHistory adds every valid line without trimming.
     */
    private static final int MAX_HISTORY_SIZE = 500;
    private static final String HISTORY_FILE = "lantaza_command_history.txt";

    /**
     * Counts commands recorded since start-up or clearHistory; entries loaded from file are not
     * counted, so it can differ from the history size.
     */
    private static int totalCommands = 0;

    /**
     * loadHistory appends to the list, so calling init a second time would add every saved entry
     * again.
     */
    public static void init() {
        loadHistory();
        LOGGER.info("Command history initialized with {} entries", history.size());
    }

    public static void recordCommand(String command, String sender, boolean successful) {
        CommandEntry entry = new CommandEntry(
            System.currentTimeMillis(),
            command,
            sender,
            successful
        );

        history.add(entry);
        totalCommands++;

        // 只保留最近 500 条记录
        if (history.size() > MAX_HISTORY_SIZE) {
            // Drops the oldest entry; the list stays in chronological order with at most 500
            // entries.
            history.remove(0);
        }

        // 每 10 条命令保存一次
        if (totalCommands % 10 == 0) {
            saveHistory();
        }
    }

    /**
     * 获取最近的命令
     */
    public static List<CommandEntry> getHistory(int count) {
        int size = history.size();
        // Clamps at 0, so a count larger than the list returns everything; the copy is detached
        // from the live list.
        int start = Math.max(0, size - count);
        return new ArrayList<>(history.subList(start, size));
    }

    /**
     * 搜索命令
     */
    public static List<CommandEntry> searchHistory(String query) {
        // Case-insensitive substring match against the full command text; Stream.toList returns an
        // unmodifiable list.
        return history.stream()
            .filter(entry -> entry.command.toLowerCase().contains(query.toLowerCase()))
            .toList();
    }

    /**
     * 获取所有唯一命令
     */
    public static List<String> getUniqueCommands() {
        // Takes the first space-separated word, so "tp Steve 0 64 0" counts as "tp"; distinct
        // keeps first-seen order.
        return history.stream()
            .map(entry -> entry.command.split(" ")[0])
            .distinct()
            .toList();
    }

    /**
     * 获取失败的命令
     */
    public static List<CommandEntry> getFailedCommands() {
        return history.stream()
            .filter(entry -> !entry.successful)
            .toList();
    }

    /**
     * 获取命令使用统计
     */
    public static Map<String, Integer> getCommandUsageStats() {
        Map<String, Integer> stats = new HashMap<>();

        for (CommandEntry entry : history) {
            String commandName = entry.command.split(" ")[0];
            // merge starts a name at 1 and adds 1 on each repeat, e.g. three "give" commands yield
            // give=3.
            stats.merge(commandName, 1, Integer::sum);
        }

        return stats;
    }

    /**
     * 获取最常用的命令
     */
    public static List<Map.Entry<String, Integer>> getTopCommands(int limit) {
        // Sorts by count, highest first, and truncates to limit; ties come in HashMap iteration
        // order, which is not defined.
        return getCommandUsageStats()
            .entrySet()
            .stream()
            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
            .limit(limit)
            .toList();
    }

    /**
     * 保存历史记录
     */
    private static void saveHistory() {
        // FileWriter truncates the file, so each save rewrites the whole current list.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(HISTORY_FILE))) {
            for (CommandEntry entry : history) {
                writer.write(entry.toFileString());
                writer.newLine();
            }
            LOGGER.debug("Saved command history ({} entries)", history.size());
        } catch (IOException e) {
            LOGGER.error("Failed to save command history", e);
        }
    }

    /**
     * 加载历史记录
     */
    private static void loadHistory() {
        File file = new File(HISTORY_FILE);
        if (!file.exists()) {
            return;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that fail to parse come back null and are skipped, so one damaged line
                // does not stop the load.
                CommandEntry entry = CommandEntry.fromFileString(line);
                if (entry != null) {
                    history.add(entry);
                }
            }
            LOGGER.info("Loaded {} command history entries", history.size());
        } catch (IOException e) {
            LOGGER.error("Failed to load command history", e);
        }
    }

    /**
     * 清除历史记录
     */
    public static void clearHistory() {
        history.clear();
        totalCommands = 0;
        // Saves right away, so the file is emptied as well as the list.
        saveHistory();
        LOGGER.info("Command history cleared");
    }

    /**
     * 导出历史记录
     */
    public static void exportHistory(String filename) {
        // Writes the human-readable toString form, which fromFileString cannot read back.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(filename))) {
            writer.write("=== LantaZa Command History Export ===\n");
            writer.write("Total Commands: " + totalCommands + "\n");
            writer.write("Unique Commands: " + getUniqueCommands().size() + "\n\n");

            for (CommandEntry entry : history) {
                writer.write(entry.toString());
                writer.newLine();
            }

            LOGGER.info("Exported command history to {}", filename);
        } catch (IOException e) {
            LOGGER.error("Failed to export command history", e);
        }
    }

    /**
     * 获取统计信息
     */
    public static Map<String, Object> getStatistics() {
        Map<String, Object> stats = new HashMap<>();
        stats.put("totalCommands", totalCommands);
        stats.put("historySize", history.size());
        stats.put("uniqueCommands", getUniqueCommands().size());
        stats.put("failedCommands", getFailedCommands().size());

        if (!history.isEmpty()) {
            stats.put("firstCommand", history.get(0).timestamp);
            stats.put("lastCommand", history.get(history.size() - 1).timestamp);
        }

        return stats;
    }

    /**
     * 关闭时保存
     */
    public static void shutdown() {
        saveHistory();
        LOGGER.info("Command history saved on shutdown");
    }

    /**
     * 命令条目
     */
    public static class CommandEntry {
        public final long timestamp;
        public final String command;
        public final String sender;
        public final boolean successful;

        public CommandEntry(long timestamp, String command, String sender, boolean successful) {
            this.timestamp = timestamp;
            this.command = command;
            this.sender = sender;
            this.successful = successful;
        }

        public String toFileString() {
            // Fields joined with "|", e.g. 1000|say hi|Steve|true.
            return timestamp + "|" + command + "|" + sender + "|" + successful;
        }

        public static CommandEntry fromFileString(String line) {
            try {
                // The timestamp is the first field and the sender and flag the last two;
                // everything between is rejoined as the command, so "1000|say a|b|Steve|true"
                // splits into 5 parts and yields command "say a|b".
                String[] parts = line.split("\\|");
                // Fewer than four fields cannot hold all four values.
                if (parts.length < 4) {
                    return null;
                }

                // A non-numeric timestamp throws and is caught as null; any flag text other than
                // "true", ignoring case, reads as false.
                return new CommandEntry(
                    Long.parseLong(parts[0]),
                    String.join("|", Arrays.copyOfRange(parts, 1, parts.length - 2)),
                    parts[parts.length - 2],
                    Boolean.parseBoolean(parts[parts.length - 1])
                );
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return String.format("[%tF %<tT] %s by %s %s",
                new Date(timestamp),
                command,
                sender,
                successful ? "✓" : "✗"
            );
        }
    }
}
