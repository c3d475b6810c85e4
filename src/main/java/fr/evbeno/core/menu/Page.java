/*
 * Describes a sub-menu as a tree that is sent whole: a page holds an id, a title and titled
 * sections, and each section holds rows laid out in one to four columns. Each row carries an
 * optional icon, left and right text, a click action with its value, tooltip lines and a 3D
 * preview spec. Each level's encode and decode handle the same fields in the same order, and lists
 * are preceded by a varint count, so a field change must be made at the same position in both
 * methods. Builder methods return the section or row for chaining.
 */
package fr.evbeno.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Sous-menu : un titre et des sections de lignes actionnables. */
public class Page {
    public String pageId = "";
    public String title = "";
    public List<Section> sections = new ArrayList<>();

    public Page() {}

    public Page(String pageId, String title) {
        this.pageId = pageId;
        this.title = title;
    }

    /**
     * A null header becomes an empty string so encode always has a string to write; the new
     * section is returned so rows can be chained onto it.
     */
    public Section addSection(String header) {
        Section s = new Section();
        s.header = header == null ? "" : header;
        sections.add(s);
        return s;
    }

    /**
     * Wire order is page id, title, section count, then each section in list order; decode reads
     * in exactly this sequence.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(pageId);
        buf.writeUtf(title);
        buf.writeVarInt(sections.size());
        for (Section s : sections) {
            s.encode(buf);
        }
    }

    /**
     * The section count read here bounds the loop, and each section decodes its own rows before
     * the next one starts.
     */
    public static Page decode(FriendlyByteBuf buf) {
        Page p = new Page();
        p.pageId = buf.readUtf();
        p.title = buf.readUtf();
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            p.sections.add(Section.decode(buf));
        }
        return p;
    }

    /** Section titrée de lignes, réparties sur une ou plusieurs colonnes. */
    public static class Section {
        public String header = "";
        public List<Row> rows = new ArrayList<>();
        /** Colonnes de lignes (1-4). */
        public int columns = 1;
        /** Hauteur des lignes (0 = défaut). */
        public int rowHeight = 0;

        public Row add(Row row) {
            rows.add(row);
            return row;
        }

        public Section columns(int columns) {
            // Clamps to the 1-4 range, so columns(0) gives 1 and columns(7) gives 4.
            this.columns = Math.max(1, Math.min(4, columns));
            return this;
        }

        /** Hauteur des lignes, bornée à 0-96 (0 = défaut). */
        public Section rowHeight(int height) {
            // For example, rowHeight(120) stores 96 and rowHeight(-5) stores 0.
            this.rowHeight = Math.max(0, Math.min(96, height));
            return this;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeUtf(header);
            // Columns and row height sit between the header and the row count, matching the order
            // decode reads.
            buf.writeVarInt(columns);
            buf.writeVarInt(rowHeight);
            buf.writeVarInt(rows.size());
            for (Row r : rows) {
                r.encode(buf);
            }
        }

        public static Section decode(FriendlyByteBuf buf) {
            Section s = new Section();
            s.header = buf.readUtf();
            // decode assigns the raw values directly and does not go through the columns() or
            // rowHeight() clamps.
            s.columns = buf.readVarInt();
            s.rowHeight = buf.readVarInt();
            int n = buf.readVarInt();
            for (int i = 0; i < n; i++) {
                s.rows.add(Row.decode(buf));
            }
            return s;
        }
    }

    public static class Row {
        /** Icône optionnelle ; vide = pas d'icône. */
        public String icon = "";
        public String left = "";
        public String right = "";
        public ActionType action = ActionType.NONE;
        public String value = "";
        public List<String> tooltip = new ArrayList<>();
        /** Spécification de l'aperçu 3D de la ligne ; vide = aucun. */
        public String icon3d = "";

        public Row() {}

        public Row(String icon, String left, String right) {
            this.icon = icon == null ? "" : icon;
            this.left = left == null ? "" : left;
            this.right = right == null ? "" : right;
        }

        /**
         * The type is stored as given, and encode calls ordinal() on it, so it needs a non-null
         * action.
         */
        public Row action(ActionType type, String value) {
            this.action = type;
            this.value = value == null ? "" : value;
            return this;
        }

        public Row tip(String line) {
            tooltip.add(line);
            return this;
        }

        /** Définit l'aperçu 3D de la ligne. */
        public Row live(String spec) {
            // A null spec is stored as an empty string, which means no preview and keeps encode
            // writable.
            icon3d = spec == null ? "" : spec;
            return this;
        }

        public void encode(FriendlyByteBuf buf) {
            buf.writeUtf(icon);
            buf.writeUtf(left);
            buf.writeUtf(right);
            // The enum ordinal is the wire id, and decode maps it back with ActionType.byId, which
            // turns an out-of-range id into NONE; reordering the enum constants changes every id.
            buf.writeVarInt(action.ordinal());
            buf.writeUtf(value);
            buf.writeVarInt(tooltip.size());
            for (String s : tooltip) {
                buf.writeUtf(s);
            }
            // The preview spec comes after the tooltip lines, so it is the last field decode
            // reads.
            buf.writeUtf(icon3d);
        }

        public static Row decode(FriendlyByteBuf buf) {
            Row r = new Row();
            r.icon = buf.readUtf();
            r.left = buf.readUtf();
            r.right = buf.readUtf();
            r.action = ActionType.byId(buf.readVarInt());
            r.value = buf.readUtf();
            int n = buf.readVarInt();
            for (int i = 0; i < n; i++) {
                r.tooltip.add(buf.readUtf());
            }
            r.icon3d = buf.readUtf();
            return r;
        }
    }
}
