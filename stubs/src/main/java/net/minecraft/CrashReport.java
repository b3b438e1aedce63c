package net.minecraft;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.minecraftforge.fml.loading.MixinInjections;

/**
 * Stand-in for Minecraft's CrashReport: a description and the exception behind it.
 */
public class CrashReport {
    private final String title;
    private final Throwable exception;

    public CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
        MixinInjections.run(CrashReport.class, "<init>", "RETURN", title, exception);
    }

    /** Called when the game starts, so that a crash can be reported even when memory is short. */
    public static void preload() {
        MixinInjections.run(CrashReport.class, "preload", "HEAD");
    }

    /** The report as the game prints it. */
    public String m_127526_() {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        return "---- Minecraft Crash Report ----\n\nDescription: " + title + "\n\n" + trace;
    }
}
