/*
 * Displays a PDF from the app's assets in a horizontal ReaderView and, when the intent carries a
 * page list, keeps navigation within the listed pages. With a list, currentPageIndex is a position
 * in pageList, and every move (swipe, edge buttons, next/previous links, goto links) ends in a
 * goToPage to pageList[currentPageIndex], with lastPageIdx recording where the reader landed.
 * isFromSwipe is cleared around these programmatic moves so that onGoToPage, which compares the
 * reader's index with lastPageIdx, treats only other page changes as swipes. Without a list the
 * same controls step the reader one page at a time.
 */
package app.belrania.ro.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.belrania.ro.R;
import app.belrania.ro.core.Constants;
import app.belrania.ro.helpers.CompanyProfileHelper;
import app.belrania.ro.helpers.FileManagementHelper;
import app.belrania.ro.models.DataWrapper;

import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.acroform.ButtonField;
import com.epapyrus.plugpdf.core.annotation.acroform.FieldEventListener;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;

import java.util.ArrayList;
import java.util.List;

public class PDFActivity extends AppCompatActivity {

    private ReaderView readerView;
    /**
     * Reader page index after the last programmatic move; the baseline for spotting a one-page
     * swipe.
     */
    private Integer lastPageIdx = 0;

    private enum Direction { None, Left, Right }
    private Direction scrollDirection = Direction.None;
    private boolean isFromSwipe = false;

    private Integer pageToLoad = 0;

    private String pdfToLoad;

    /**
     * Page numbers the viewer may show, in display order; null means the whole document is
     * navigable.
     */
    private List<Integer> pageList;

    /**
     * Position within pageList, not a page number; set to 0 by openPDF when a list is present.
     */
    private Integer currentPageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pdf);

        readerView = findViewById(R.id.rvPdf);

        if (getIntent() != null && getIntent().getSerializableExtra("pageList") != null) {
            pageList = (ArrayList<Integer>) ((DataWrapper) getIntent().getSerializableExtra("pageList")).getObjects();
        }
        if (getIntent() != null && getIntent().getSerializableExtra("pdfTitle") != null) {
            // "page" is read only together with "pdfTitle"; otherwise the start page stays 0.
            pageToLoad = getIntent().getIntExtra("page", 0);
            pdfToLoad = getIntent().getStringExtra("pdfTitle");
        }

        // The swipe listener is installed only with a page list, since without one the reader's
        // own paging is left as is.
        if (pageList != null) {
            readerView.setReaderListener(new ReaderListener() {
                @Override
                public void onLoadFinish(DocumentState.OPEN open) {
                }

                @Override
                public void onGoToPage(int curPage, int pageCount) {
                    if (isFromSwipe) {
                        // Example: lastPageIdx 4 and the reader now at 5 gives -1, advancing one
                        // list entry; 5 back to 4 gives 1. Any other delta leaves the index
                        // unchanged, but changePage still snaps the reader back to the current
                        // list page.
                        int delta = lastPageIdx - readerView.getPageIdx();
                        switch (delta) {
                            case -1:
                                if (currentPageIndex < pageList.size() - 1) currentPageIndex++;
                                break;
                            case 1:
                                if (currentPageIndex > 0) currentPageIndex--;
                                break;
                        }
                        changePage();
                    }
                }

                @Override
                public void onDoubleTapUp(MotionEvent motionEvent) {
                }

                @Override
                public void onSingleTapUp(MotionEvent motionEvent) {
                }

                @Override
                public void onLongPress(MotionEvent motionEvent) {
                }

                @Override
                public void onScroll(int i, int i1) {
                }

                @Override
                public void onSearchFinish(boolean b) {
                }

                @Override
                public void onChangeZoom(double v) {
                }

                @Override
                public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode pageDisplayMode, int i) {
                }
            });
        }

        // Viewer properties are set before the document is opened below.
        PropertyManager.setPageGap(2000);
        PropertyManager.setMaximumZoomLevel(1.0);
        PropertyManager.setEnableLog(false);
        PropertyManager.setEnableAdjustpatch(false);

        PropertyManager.setPageDisplayModeAfterThumbnail(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);

        readerView.setFieldEventListener(new FieldEventListener() {

            @Override
            public boolean onFocusChange(BaseField baseField, boolean b) {
                return false;
            }

            @Override
            public boolean onChangedValue(BaseField baseField) {
                return false;
            }

            @Override
            public boolean onClick(BaseField baseField) {
                // Matches ButtonField exactly; a button whose x is under 10 steps back, any other
                // steps forward.
                if (baseField.getClass().equals(ButtonField.class)) {
                    if (baseField.getX() < 10) {
                        if (pageList != null) gotoDirection(Direction.Left);
                        else readerView.goToPage(readerView.getPageIdx() - 1);
                    } else {
                        if (pageList != null) gotoDirection(Direction.Right);
                        else readerView.goToPage(readerView.getPageIdx() + 1);
                    }
                }
                return false;
            }
        });

        readerView.enableAnnotFeature("RICHMEDIA", true);
        readerView.setAnnotEventListener(new AnnotEventListener() {
            @Override
            public boolean onTapUp(BaseAnnot baseAnnot) {
                if ("LINK".equals(baseAnnot.getType())) {
                    AnnotLink link = (AnnotLink) baseAnnot;

                    // The prefix test ignores case; substring(5) drops the five characters of
                    // "goto:", so "goto:12" targets page 12.
                    if (link.getDestination().toLowerCase().startsWith("goto:")) {
                        if (pageList != null) {
                            Integer selectedPage = Integer.parseInt(link.getDestination().substring(5));
                            // Inside a page list, links to pages outside the list are ignored.
                            // The linked page becomes the baseline of the next swipe.
                            if (pageList.contains(selectedPage)) {
                                isFromSwipe = false;
                                readerView.goToPage(selectedPage);
                                lastPageIdx = readerView.getPageIdx();
                                isFromSwipe = true;
                                currentPageIndex = pageList.indexOf(selectedPage);
                            }
                        }
                        else {
                            readerView.goToPage(Integer.parseInt(link.getDestination().substring(5)));
                        }

                        return true;
                    }

                    // Matched case-insensitively; other link destinations do nothing but the tap
                    // is still consumed.
                    switch (link.getDestination().toLowerCase()) {
                        case "uri:next://":
                            if (pageList != null) {
                                scrollDirection = Direction.Right;
                                gotoDirection(Direction.Right);
                            }
                            else readerView.goToPage(readerView.getPageIdx() + 1);
                            break;

                        case "uri:previous://":
                            if (pageList != null) {
                                scrollDirection = Direction.Left;
                                gotoDirection(Direction.Left);
                            }
                            else readerView.goToPage(readerView.getPageIdx() - 1);
                            break;
                    }
                }

                // Every tap is reported as handled, links or not.
                return true;
            }

            @Override
            public boolean onLongPressDown(BaseAnnot baseAnnot) {
                return false;
            }

            @Override
            public boolean onDoEditMenu(BaseAnnot baseAnnot, int i, int i1) {
                return false;
            }
        });

        readerView.setFitType(BasePlugPDFDisplay.FitType.MINIMUM);
        readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);

        // Falls back to the selected main slide's title when no pdfTitle was passed.
        if (pdfToLoad != null && !pdfToLoad.isEmpty()) {
            openPDF(pdfToLoad);
        }
        else {
            openPDF(CompanyProfileHelper.selectedMainSlide(this).getTitle());
        }

        // Jumps to the requested start page, which is 0 when the intent gave none.
        readerView.goToPage(pageToLoad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        readerView.clear();
    }

    public void openPDF(String pdfName) {
        // A null or empty name leaves the viewer showing what it had.
        if (pdfName == null || pdfName.equals("")) return;

        byte[] data = FileManagementHelper.readAssetFile(pdfName, (pdfName.equals("Info.pdf")), this);

        // The previous document is cleared before the new data is opened.
        readerView.clear();
        readerView.openData(data, data.length, Constants.pdfKey);

        if (pageList != null) {
            // With a page list the reader starts at the first listed page and swipe detection
            // starts from there.
            currentPageIndex = 0;
            readerView.goToPage(pageList.get(currentPageIndex));

            lastPageIdx = readerView.getPageIdx();
            isFromSwipe = true;
        }
    }

    public void close(View view) {
        finish();
    }

    private void gotoDirection(Direction direction) {
        // The index is clamped to the list: with pageList [3, 7, 9] at index 2, Right stays at 2
        // and the reader returns to page 9.
        switch (direction) {
            case Left:
                if (currentPageIndex > 0) currentPageIndex--;
                break;
            case Right:
                if (currentPageIndex < pageList.size() - 1) currentPageIndex++;
                break;
        }
        changePage();
    }

    private void changePage() {
        // The flag is down during goToPage so a page change reported by that call is not counted
        // as a swipe.
        isFromSwipe = false;
        readerView.goToPage(pageList.get(currentPageIndex));
        lastPageIdx = readerView.getPageIdx();
        isFromSwipe = true;
    }
}
