/*
 * Lays out one table row of at most 48 characters. Each text is wrapped to its column's width and
 * then padded and aligned inside the column, and the columns are merged side by side into lines.
 * Each finished line ends in a carriage return and goes to a caller-supplied LinePrinter. Cell
 * holds one wrapped chunk with an offset that narrows its usable width, and here that offset is
 * always 0.
 */
package printer.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TableFormatter {

    /**
     *
     * @param widths 列寬
     * @param aligns 對齊
     * @param texts 列內容
     * @param printer 輸出每一行
     */
    public void printTable(List<Integer> widths,List<Integer> aligns, List<String> texts,LinePrinter printer) {
        // Widths, aligns and texts are matched by index. A length mismatch, like a total width
        // above 48, only logs a message and prints nothing.
        if(widths.size()!=texts.size() || widths.size()!=aligns.size()){
            System.out.println("COLUMN_WIDTHS_ALIGNS_AND_TEXTS_NOT_MATCH");
            return;
        }

        int totalWidth=0;
        for(Integer col:widths){
            totalWidth+=col;
        }
        if(totalWidth > 48){
            System.out.println("COLUMN_WIDTHS_TOO_LARGE");
            return;
        }
        List<List<String>> formattedText = new ArrayList<>();


        for(int i= 0;i<widths.size();i++){
            // One character of each column is held back from text. A column of width 10 therefore
            // carries at most 9 characters per line and keeps a trailing space that separates it
            // from the next column.
            int width = widths.get(i)-1;
            String text = texts.get(i);
            Objects.requireNonNull(text);

            //0.將列內容照列寬換行
            List<Cell> cells = new ArrayList<>();
            StringBuilder chunk =  new StringBuilder();
            int chunkLength= 0;
            for(int c= 0;c<text.length();c++){
                chunk.append(text.charAt(c));
                chunkLength++;
                // Chunks are cut at exactly width characters, with no regard for word boundaries.
                // An empty text yields no cells, so that column adds no lines of its own.
                if(chunkLength >= width){

                    cells.add(new Cell(0,chunk.toString()));

                    chunk = new StringBuilder();
                    chunkLength = 0;
                }
            }
            //如果尚未到達裕度就把它添加到最後一行
            if(chunk.length() > 0)cells.add(new Cell(0,chunk.toString()));

            //1.根據對齊切割列的長度
            int align= aligns.get(i);

            List<String> formattedOneColText= new ArrayList<>();
            for (Cell cell :cells){
                StringBuilder currentRow = new StringBuilder();

                //每列先用空白填滿列寬
                for(int n= 0;n<width+1-cell.getOffset();n++){
                    currentRow.append(" ");
                }
                //剩餘的空白要怎麼補
                String str = cell.getText();
                int removedSpace=0;
                // Align 1 centres the text, 2 right-aligns it, and any other value left-aligns it.
                // With width 9 and text "abc", centring gives removedSpace 3 ("   abc    ") and
                // right alignment gives 6 ("      abc "). A chunk that fills the whole width stays
                // at position 0.
                if(align == 1 && (str.length() < width - cell.getOffset())){
                    removedSpace = (width - cell.getOffset()- str.length())/2;
                    if(str.length() + removedSpace > width - cell.getOffset()) removedSpace--;
                    if(removedSpace < 0) removedSpace= 0;
                }else if(align ==2 && (str.length() < width - cell.getOffset())){
                    removedSpace = width - cell.getOffset()- str.length();
                }
                //調整位置
                currentRow.replace(removedSpace,removedSpace+ str.length(),str);

                formattedOneColText.add(currentRow.toString());
            }
            formattedText.add(formattedOneColText);
        }
        int maxLine=0;
        for(List<String> str:formattedText){
            if(str.size() >maxLine){
                maxLine= str.size();
            }
        }
        // The line count is the tallest column's line count. Shorter columns are filled with a
        // full column width of spaces so that later columns stay aligned.
        StringBuilder[] lines = new StringBuilder[maxLine];
        for(int colCount= 0;colCount<formattedText.size();colCount++){
            List<String> col = formattedText.get(colCount);
            for(int rowsCount= 0;rowsCount<maxLine;rowsCount++){
                if(lines[rowsCount]==null)lines[rowsCount]=new StringBuilder();
                if(rowsCount < col.size())
                    lines[rowsCount].append(col.get(rowsCount));
                else{
                    int columnWidth = widths.get(colCount);
                    StringBuilder space = new StringBuilder();
                    for (int i= 0;i<columnWidth;i++){
                        space.append(" ");
                    }
                    lines[rowsCount].append(space.toString());
                }
            }
        }

        for(int rowsCount= 0;rowsCount<maxLine;rowsCount++){
            StringBuilder line= lines[rowsCount].append("\r");
            // A failed print is logged, and the loop carries on with the remaining lines.
            try{
                printer.print(line.toString());
            }catch (Exception e){
                System.out.println("Print error: "+e.toString());
            }

        }

    }

    public interface LinePrinter{
        public void print(String line);
    }

    /**
     * One wrapped piece of column text. Its offset is subtracted from the column width when the
     * piece is padded and aligned.
     */
    public static class Cell{
        public final int offset;
        public final String text;
        public Cell(int offset, String text){
            this.offset = offset;
            this.text = text;
        }

        public int getOffset() {
            return offset;
        }

        public String getText() {
            return text;
        }
    }
}
