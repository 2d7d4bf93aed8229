/*
 * Shows a PDF from the app's assets in a horizontal PlugPDF reader and, when a page list is passed
 * in, limits navigation to that ordered subset of pages. The fragment's arguments supply the
 * optional page list and file title, and openPDF loads the bytes and jumps to the first listed
 * page. Swipes, edge button fields and link annotations all lead into gotoDirection or changePage,
 * which move currentPageIndex through the list and call goToPage. lastPageIdx and isFromSwipe are
 * shared between those jumps and the onGoToPage callback, which compares the reader's new page
 * with lastPageIdx to tell the swipe direction.
 */
package app.belrania.ro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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

public class PDFFragment extends Fragment {

    private ReaderView readerView;
    /**
     * Ordered reader page indices the viewer may show; null means the whole document is browsed
     * page by page.
     */
    private List<Integer> pageList;

    /**
     * Position within pageList, not a page number; it stays null until openPDF runs with a page
     * list.
     */
    private Integer currentPageIndex;
    /**
     * Reader page index reached by the last programmatic jump, used as the baseline for detecting
     * a one-page swipe.
     */
    private Integer lastPageIdx = 0;
    private Direction scrollDirection = Direction.None;
    /**
     * True only between programmatic jumps, so onGoToPage reacts to user swipes and not to the
     * goToPage calls made here.
     */
    private boolean isFromSwipe = false;

    private enum Direction {
        None, Left, Right
    }


    public PDFFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pdf, container, false);

        readerView = rootView.findViewById(R.id.rvPdf);

        // The page list arrives wrapped in a serializable DataWrapper under the pageList key; the
        // unchecked cast assumes its objects are Integers.
        if (getArguments() != null && getArguments().getSerializable("pageList") != null)
            pageList = (ArrayList) ((DataWrapper) getArguments().getSerializable("pageList")).getObjects();

        if (pageList != null) {
            readerView.setReaderListener(new ReaderListener() {
                @Override
                public void onChangeZoom(double zoom) {
                }

                @Override
                public void onLongPress(MotionEvent e) {
                }

                @Override
                public void onSingleTapUp(MotionEvent e) {
                }

                @Override
                public void onDoubleTapUp(MotionEvent e) {
                }

                @Override
                public void onLoadFinish(DocumentState.OPEN open) {
                }

                @Override
                public void onSearchFinish(boolean b) {
                }

                @Override
                public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode pageDisplayMode, int i) {
                }

                @Override
                public void onScroll(int i, int i1) {
                }

                @Override
                public void onGoToPage(int curPage, int pageCount) {
                    if (isFromSwipe) {
                        // A delta of 1 means the reader moved one page back from the baseline, and
                        // -1 means one page forward. Example: pageList [3, 7, 12] with
                        // currentPageIndex 1 on page 7; a swipe to page 8 gives 7 - 8 = -1, the
                        // index becomes 2 and changePage shows page 12.
                        int delta = lastPageIdx - readerView.getPageIdx();
                        switch (delta) {
                            case 1:
                                if (currentPageIndex > 0) {
                                    currentPageIndex--;
                                }
                                break;
                            case -1:
                                if (currentPageIndex < pageList.size() - 1) {
                                    currentPageIndex++;
                                }
                                break;
                            // Any other jump size leaves the index alone, so changePage snaps the
                            // reader back to the current list entry.
                            default:
                                break;
                        }
                        changePage();
                    }
                }
            });
        }

        PropertyManager.setPageGap(2000);																	// 페이지 사이의 간격을 지정합니다.
        PropertyManager.setMaximumZoomLevel(1.0);													// 확대 최대 값을 설정합니다.
        PropertyManager.setEnableLog(false);															// 로그에 대한 허용여부를 지정합니다.
        PropertyManager.setEnableAdjustpatch(false);
        PropertyManager.setPageDisplayModeAfterThumbnail(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);	// 그리드 뷰에서 선택된 페이지에 대해 보여지는 방식을 지정합니다.

        // add listener for formview
        readerView.setFieldEventListener(new FieldEventListener() {

            @Override
            public boolean onFocusChange(BaseField baseField, boolean b) {
                return false;
            }

            @Override
            public boolean onClick(BaseField baseField) {
                // Only button form fields navigate, and the exact class is compared, so subclasses
                // of ButtonField are ignored. A field whose x is below 10 counts as the left-edge
                // button and any other as the right one.
                if (baseField.getClass().equals(ButtonField.class)) {
                    if (baseField.getX() < 10) {
                        if (pageList != null) {
                            gotoDirection(Direction.Left);
                        } else {
                            // Without a page list the reader just steps one page, and no bounds
                            // are checked here.
                            readerView.goToPage(readerView.getPageIdx() - 1);
                        }
                    } else {
                        if (pageList != null) {
                            gotoDirection(Direction.Right);
                        } else {
                            readerView.goToPage(readerView.getPageIdx() + 1);
                        }
                    }
                }
                return false;
            }

            @Override
            public boolean onChangedValue(BaseField baseField) {
                return false;
            }

        });

        // add listener for annotview(annot link, etc)
        readerView.setAnnotEventListener(new AnnotEventListener() {
            @Override
            public boolean onTapUp(BaseAnnot baseAnnot) {
                // Link destinations are matched case-insensitively: goto:N jumps to page N, and
                // the next and previous URIs step like the edge buttons.
                if ("LINK".equals(baseAnnot.getType())) {
                    AnnotLink a = (AnnotLink) baseAnnot;

                    if (a.getDestination().toLowerCase().startsWith("goto:")) {
                        if (pageList != null) {
                            // The text after the five-character goto: prefix must be a plain
                            // integer. With a page list, a target outside the list is ignored, and
                            // a target inside it also moves currentPageIndex to that entry's first
                            // position.
                            Integer pageNo = Integer.parseInt(a.getDestination().substring(5));
                            if (pageList.contains(pageNo)) {
                                // The flag is cleared so the onGoToPage raised by this jump is not
                                // treated as a swipe, and the linked page becomes the baseline.
                                isFromSwipe = false;
                                readerView.goToPage(pageNo);
                                lastPageIdx = readerView.getPageIdx();
                                isFromSwipe = true;
                                currentPageIndex = pageList.indexOf(pageNo);
                            }
                        } else {
                            readerView.goToPage(Integer.parseInt(a.getDestination().substring(5)));
                        }
                        // A goto link returns here, so it never reaches the next/previous switch
                        // below.
                        return true;
                    } else if (a.getDestination().toLowerCase().equals("uri:sidemenu://")) {
                        // the side menu link triggers no action here
                    }

                    switch (a.getDestination().toLowerCase()) {
                        case "uri:next://":
                            if (pageList != null) {
                                scrollDirection = Direction.Right;
                                gotoDirection(Direction.Right);
                            } else {
                                readerView.goToPage(readerView.getPageIdx() + 1);
                            }
                            break;
                        case "uri:previous://":
                            if (pageList != null) {
                                scrollDirection = Direction.Left;
                                gotoDirection(Direction.Left);
                            } else {
                                readerView.goToPage(readerView.getPageIdx() - 1);
                            }
                            break;
                    }
                }

                // Returns true for every annotation, not only for links.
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

        // The pdfTitle argument wins; otherwise, and when there are no arguments at all, the title
        // of the selected main slide is opened.
        if (getArguments() != null)
            openPDF(getArguments().getString("pdfTitle", CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle()));
        else
            openPDF(CompanyProfileHelper.selectedMainSlide(getActivity()).getTitle());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the reader's document when the fragment is destroyed.
        readerView.clear();
    }

    public void openPDF(String fileName) {
        // A null or empty name does nothing and leaves any open document in place.
        if (fileName != null && !fileName.equals("")) {
            byte[] bytes = FileManagementHelper.readAssetFile(fileName, fileName.equals("Info.pdf"), getActivity());

            // Clearing first drops the previously opened document before the new bytes are loaded
            // with the shared key.
            readerView.clear();
            readerView.openData(bytes, bytes.length, Constants.pdfKey);
            if (pageList != null) {
                // Each open restarts at the first list entry and sets the swipe baseline from the
                // page the reader actually reached.
                currentPageIndex = 0;
                readerView.goToPage(pageList.get(currentPageIndex));
                lastPageIdx = readerView.getPageIdx();
                isFromSwipe = true;
            }
        }
    }

    /**
     * Moves one entry through pageList, clamped at both ends; at an end the index stays put and
     * changePage reloads the same page. None changes nothing but still reloads.
     */
    private void gotoDirection(final Direction direction) {
        switch (direction) {
            case None:
                break;
            case Left:
                if (currentPageIndex > 0) {
                    currentPageIndex--;
                }
                break;
            case Right:
                if (currentPageIndex < pageList.size() - 1) {
                    currentPageIndex++;
                }
                break;
        }
        changePage();
    }

    private void changePage() {
        // The flag is dropped around goToPage so the resulting onGoToPage does not count as a
        // swipe, and lastPageIdx is then read back from the reader.
        isFromSwipe = false;
        readerView.goToPage(pageList.get(currentPageIndex));
        lastPageIdx = readerView.getPageIdx();
        isFromSwipe = true;
    }
}
