package com.evmerix.chess960generator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Squares are numbered 0..63 as rank*8+file, so a1=0, h1=7, a8=56, h8=63. Pieces are signed powers
 * of two with white positive. Multiplying a value by a color is positive only for that color's own
 * pieces.
 */
public class Board implements IF_Board{

    public Board()
    {
        // Passing null loads the standard initial position.
        setPosition(null);
    }
    /**
     * piece values:
     * wK=32; wQ=16; wR=8; wB=4; wN=2; wP=1;
     * bK=-32; bQ=-16; bR=-8; bB=-4; bN=-2; bP=-1 */
    private int[] mField = new int[64];
    int mColor;             /* color to move (1 white; -1 black) */
    int mMoveCnt;           /* current move number */
    /**
     * Highest move-list index ever played, or -1 while no move exists. nextMove replays only up to
     * this index.
     */
    int mListCnt;		    /* index of last move */
    int mCurPos;		    /* current position, 0 - initial position */
    int mEpField;		    /* en passant square */
    int mStartColor;	    /* color to play at start (1 white; -1 black) */
    private List<Move> mMoveList = new ArrayList<>();   /* move list */
    private List<Move> mLegalList = new ArrayList<>();    /* list of legal moves */
    private int[] mMoved = new int[64];       /* move counter per field */
    private int[] mStartPos = new int[64];    /* initial board situation */
    /**
     * Kept in step by setPosition, gotoStart, makeMove and prevMove. For color c the index is
     * |(c-1)/2|, which gives 0 for 1 and 1 for -1.
     */
    private int[] mKingPos=new int[2];            /* king positions (0 white, 1 black) */

    public List<Move> getLegalMoves(){
        return mLegalList;
    }

    public int getColor(){
        return mColor;
    }

    /**
     * clear board */
    private void clearPosition()
    {
        mEpField = -1;
        mListCnt = -1;
        mMoveCnt = 1;
        mColor = 1;
        mStartColor = 1;
        for(int sq=0; sq<=63;sq++){
            mField[sq]=0;
            mMoved[sq]=0;
        }
    }

    /**
     * set position expects Fen position, if no position is passed
     * standard chess initial position is assumed
     * @param fen format of chess960 postion
     * @return number found by Chess960.getNo for the first rank of the Fen, -1 if none
     */
    public int setPosition(String fen)
    {
        final String INIT_POS = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
        int foundChess960No = -1;
        /* split FEN string to its 6 parts */
        String fenBoard;
        String fenCurrent;

        String[] stringList;
        if(fen!=null) fen = fen.trim();
        stringList = ((fen!=null)?fen:INIT_POS).split(" ");

        // With fewer than six space-separated fields the board stays unchanged and -1 is returned.
        if(stringList.length>5) {
            fenBoard=stringList[0];
            fenCurrent=stringList[1];
            clearPosition();
            String firstRank;
            char charAtStrPos;
            int square=56;      /* Fen starts with field a8 */
            int rank=0;         /* number of ranks already read */
            for(int i=0; i<fenBoard.length(); i++)
            {
                charAtStrPos=fenBoard.charAt(i);
                if (Character.isDigit(charAtStrPos)) {
                    // A digit skips that many empty squares on the current rank.
                    square += Integer.parseInt(Character.toString(charAtStrPos));
                }
                else if (charAtStrPos == '/')
                {
                    // Only the text before the first '/' (rank 8 as written) is passed to
                    // Chess960.getNo, and only once per call.
                    if(foundChess960No<0){
                        firstRank=fenBoard.substring(0,i);
                        foundChess960No=Chess960.getNo(firstRank);
                    }
                    rank++;
                    // Jumps to file a of the next rank down. After the first '/' rank is 1, so
                    // square becomes 48 (a7).
                    square=(7-rank)*8;
                }
                else
                {
                    switch (charAtStrPos)
                    {
                        case 'P':
                            mField[square] = 1;
                            break;
                        case 'N':
                            mField[square] = 2;
                            break;
                        case 'B':
                            mField[square] = 4;
                            break;
                        case 'R':
                            mField[square] = 8;
                            break;
                        case 'Q':
                            mField[square] = 16;
                            break;
                        case 'K':
                            mKingPos[0] = square;
                            mField[square] = 32;
                            break;
                        case 'p':
                            mField[square] = -1;
                            break;
                        case 'n':
                            mField[square] = -2;
                            break;
                        case 'b':
                            mField[square] = -4;
                            break;
                        case 'r':
                            mField[square] = -8;
                            break;
                        case 'q':
                            mField[square] = -16;
                            break;
                        case 'k':
                            mKingPos[1] = square;
                            mField[square] = -32;
                            break;
                    }
                    square++;
                }

            }
            // Any value other than "w" makes black the side to move.
            if (fenCurrent.equals("w"))  {
                mColor = 1;
                mStartColor = 1;
            }
            else {
                mColor = -1;
                mStartColor = -1;
            }
            // This copy lets gotoStart rewind the board after a PGN has been played through.
            for (int sq = 0; sq <= 63; sq++)
                mStartPos[sq] = mField[sq];		/* fill mStartPos */
            mMoveList.clear();
            mCurPos = 0;
        }
        return foundChess960No;
    }

    /**
     * return piece type in field
     * @param fld field position as int
     */
    public int getField(int fld){
        return mField[fld];
    }

    /**
     * test for check; color is color to move */
    private int isEND(int color)
    {
        // Returns 1 if the king of 'color' is attacked, else 0.
        if(isAttacked(mKingPos[Math.abs((color-1)/2)], color)) return 1;
        else return 0;
    }

    /**
     * test for Check; color is color to move
     * from,to are the fields from which and to which a move is made*/
    private int Checked(int from, int to, int color)
    {
        int bRet;
        // The move is played on mField only for the test, and both squares are restored
        // afterwards. A king move tests its destination instead of the stored king square. Only
        // from and to are touched, so an en passant capture or a castling rook is not part of the
        // test.
        int k=mKingPos[Math.abs((color-1)/2)];
        int bPF = mField[from];
        int kTmp = (bPF==(color*32))?to:k;
        int bTemp2 = mField[to];
        mField[to] = bPF;
        mField[from] = 0;
        bRet = isAttacked(kTmp,color)?1:0;
        mField[from]=mField[to];
        mField[to] = bTemp2;
        return(bRet);
    }

    /**
     * saves new Move to legal move list
     * iBoardField is field of the moving piece; from is the field reached so far,
     * to is the target field; color is not used, color to move is mColor */
    private Boolean saveLegal(int iBoardField, int from, int to, int color)
    {
        int bPF, bPF2, bPF3;
        Boolean foundCorrectMovemet=false;
        // Returning false here also ends the stepping loops in generateMoves.
        if (to<0 || to>63) return foundCorrectMovemet; /* make sure the value is inside the array */
        bPF=mField[iBoardField];    /* moving piece */
        bPF2=mField[from];          /* piece on the field reached so far */
        bPF3=mField[to];            /* piece on target field */
        int fromFile =  from % 8;       /* source/from column/file */
        int toFile =  to % 8;         /* target/to column/file */
        // Columns are compared with the field reached so far, not the start. A step that wraps
        // across the a/h edge shows a difference of 7 and is rejected.
        int diff =  Math.abs(fromFile-toFile); /* difference of columns */

        int fromRank = from / 8;              /* source/current row/rank */
        int toRank = to / 8;                /* target/to row/rank */
        int diff2 = Math.abs(fromRank-toRank);       /* difference of rows */

        foundCorrectMovemet=true;
        // Multiplying by mColor folds both colors onto the positive cases.
        switch(bPF*mColor)
        {
            case KING:
            {
                int diffKing = iBoardField%8-toFile;      /* horizontal distance of the king move */
                // 32-mColor*28 is 4 (e1) for white and 60 (e8) for black. 28-mColor*28 is the a
                // corner (0 or 56), 35-mColor*28 the h corner (7 or 63) and 34-mColor*28 the g
                // square (6 or 62), 29-mColor*28 the b square and 30-mColor*28 the c square. A
                // positive diffKing means the king moves toward file a.
                if (Math.abs(diffKing)>1 && iBoardField!=32-mColor*28) foundCorrectMovemet=false;   /* castling only from initial king field */
                else if(Math.abs(diffKing)>1 && isAttacked(iBoardField,mColor)) foundCorrectMovemet=false; /* no castling out of check */
                else if(Math.abs(diffKing)>1 && mMoved[iBoardField]!=0) foundCorrectMovemet=false;  /* King moved */
                else if(diffKing>1 && mMoved[28-mColor*28]!=0) foundCorrectMovemet=false;          /* queen side rook moved */
                else if(diffKing>1 && mField[28-mColor*28]!=mColor*8) foundCorrectMovemet=false;   /* not Rook where it's supposed to be */
                else if(diffKing>1 && (mField[29-mColor*28]!=0 || mField[30-mColor*28]!=0)) foundCorrectMovemet=false; /* field occupied */
                else if(diffKing<-1 && mMoved[35-mColor*28]!=0) foundCorrectMovemet=false;         /* king side rook moved */
                else if(diffKing<-1 && mField[35-mColor*28]!=mColor*8) foundCorrectMovemet=false;  /* not Rook where it's supposed to be */
                else if(diffKing<-1 && mField[34-mColor*28]!=0) foundCorrectMovemet=false;         /* field occupied */
                else if(Math.abs(diffKing)>2) foundCorrectMovemet=false;                           /* too much horizontal movement */
                else if(Math.abs(iBoardField/8-toRank)>1) foundCorrectMovemet=false;                 /* too much vertical movement */
                else if(bPF*bPF3>0) foundCorrectMovemet=false;                                     /* capture own piece*/
                else if(bPF2*mColor<0 || isAttacked(to,mColor)) foundCorrectMovemet=false;         /* passed a capture or field threatened */
                break;
            }
            case KNIGHT:
                // Requiring both differences to be 1 or 2 also rejects knight steps that wrap
                // around a board edge.
                if(!((diff==2||diff==1) && (diff2==2||diff2==1))) { foundCorrectMovemet = false;  }              /* not moving in an L */
                if(bPF*bPF3>0) foundCorrectMovemet = false;             /* capture own piece*/
                break;
            case PAWN:
                // iBoardField/8*2+mColor*5 is 7 only on rank index 1 for white (2+5) and on rank
                // index 6 for black (12-5). to-mColor*8 is the square a double step passes over.
                if(diff2>2 || diff>1) foundCorrectMovemet=false;                                    /* too far */
                else if(diff==1 && diff2!=1) foundCorrectMovemet=false;                             /* diagonal only one row */
                else if(diff==1 && bPF3*mColor>=0 && to!=mEpField) foundCorrectMovemet=false;       /* diagonal only when capturing */
                else if(diff==0 && bPF3*mColor!=0) foundCorrectMovemet=false;                       /* straight only to empty field */
                else if(diff2==2 && iBoardField/8*2+mColor*5!=7) foundCorrectMovemet=false;         /* two fields only from initial row */
                else if(diff2==2 && mField[to-mColor*8]!=0) foundCorrectMovemet=false;              /* two fields only over empty field */
                else if(bPF*bPF3>0) foundCorrectMovemet=false;                                      /* capture own piece*/
                break;
            default:
                /* sliding pieces: one step per call, no wrap, no own capture, stop after a capture */
                if(diff>1 || diff2>1 || bPF*bPF3>0 || bPF2*mColor<0) foundCorrectMovemet=false;
                break;
        }
        // The flag is the signed value of the captured piece, 0 for a quiet move. The return value
        // drives the loops in generateMoves: true means keep stepping in that direction.
        if(foundCorrectMovemet)
        {
            Move move=new Move();
            move.setFrom(iBoardField);
            move.setTo(to);
            move.setFlag(bPF3);
            mLegalList.add(move);
        }
        return foundCorrectMovemet;
    }
    /**
     * place valid moves on pos */
    public void generateMoves()
    {
        int sq,i,tempPos,sqDest;

        // Own-king safety is tested here only for king steps. Other moves are filtered later
        // through isChecked by isLegal and moveFromText.
        mLegalList.clear();
        for(sq=0;sq<=63;sq++)
        {
            switch(mField[sq]*mColor)
            {
                case PAWN:
                    for(i=0; i<=3; i++)
                    {
                        // Offsets are multiplied by mColor so the same table serves black pawns.
                        sqDest=sq+pawnOffset[i]*mColor;
                        saveLegal(sq,sq,sqDest,0);
                    }
                    break;
                case KNIGHT:
                    for(i=0; i<=7; i++)
                    {
                        saveLegal(sq,sq,sq+knightOffset[i],0);
                    }
                    break;
                case KING:
                    /* king slides along lines so castling can be found, diagonal moves only one field */
                    for(i=0; i<=3; i++)
                    {
                        tempPos = sq;
                        // The loop runs only while saveLegal accepts the step. For the king, only
                        // the castling tests let it reach a second field, and |diffKing|>2 caps it
                        // there.
                        while(saveLegal(sq,tempPos,tempPos+rookOffset[i],0)){tempPos=tempPos+rookOffset[i];}
                    }
                    for(i=0; i<=3; i++)
                    {
                        saveLegal(sq,sq,sq+bishopOffset[i],0);
                    }
                    break;
                case QUEEN:
                    for(i=0; i<=3; i++)
                    {
                        tempPos = sq;
                        while(saveLegal(sq,tempPos,tempPos+rookOffset[i],0)){tempPos=tempPos+rookOffset[i];}
                    }
                    for(i=0; i<=3; i++)
                    {
                        tempPos=sq;
                        while(saveLegal(sq,tempPos,tempPos+bishopOffset[i],0)){tempPos=tempPos+bishopOffset[i];}
                    }
                    break;
                case ROOK:
                    for(i=0; i<=3; i++)
                    {
                        tempPos = sq;
                        while(saveLegal(sq,tempPos,tempPos+rookOffset[i],0)){tempPos=tempPos+rookOffset[i];}
                    }
                    break;
                case BISHOP:
                    for(i=0; i<=3; i++)
                    {
                        tempPos=sq;
                        while(saveLegal(sq,tempPos,tempPos+bishopOffset[i],0)){tempPos=tempPos+bishopOffset[i];}                    }
                    break;
            }
        }
        isEND(mColor);
    }

    /**
     * find valid move for move from sf to st */
    public Boolean isLegal(int sf, int st)
    {
        Boolean foundLegalMove=false;
        for(int i=0;i<mLegalList.size();i++) 	/* check all moves */
        {
            Move move= mLegalList.get(i);
            if (move.getFrom()==sf && move.getTo()==st) {
                // Math.abs(x)/x is the sign of the piece on sf. sf always holds a piece here,
                // because every legal-list entry comes from an occupied square.
                if (!isChecked(sf, st, Math.abs(mField[sf]) / mField[sf])) {
                    foundLegalMove = true;
                }
            }
        }
        return foundLegalMove;
    }

    /**
     * test for Check; 'color' is color to move
     * 'from' and 'to' are the fields from which and to which a move is made*/
    private Boolean isChecked(int from, int to, int color)
    {
        Boolean foundChecked=false;
        int k=mKingPos[Math.abs((color-1)/2)];
        int bPF = mField[from];
        int kTmp = (bPF==(color*32))?to:k;
        int bTemp2 = mField[to];
        mField[to] = bPF;
        mField[from] = 0;
        foundChecked = isAttacked(kTmp,color);
        mField[from]=mField[to];
        mField[to] = bTemp2;
        return(foundChecked);
    }

    /**
     * checks if field on square s is attacked by pieces of the color opposite to 'opColor' */
    private Boolean isAttacked(int s, int opColor)
    {
        /* test for attack from knights*/
        for(int i=0; i<=7; i++)
        {
            /* skip values which are out of board*/
            int tempPos=s+knightOffset[i];
            if(tempPos>63 || tempPos<0) continue;
            // Knight squares that wrap across an edge change column or row by more than 2 and are
            // ignored.
            int abs2=abs(s%8-tempPos%8);         /* abs difference of columns*/
            int abs3=abs(s/8-tempPos/8);         /* abs difference of rows*/
            if((abs2==2 || abs2==1) && (abs3==2 || abs3==1) && (mField[tempPos]==(-opColor*2))) return true; /* opposite knight*/
        }
        for(int i=0; i<=3; i++)
        {
            /* test for attack from kings*/
            int kingField = s+rookOffset[i];
            if(kingField<=63 && kingField>=0 && abs(s%8-kingField%8)<2 && mField[kingField]==(-opColor*KING)) return true; /*opposite king square*/
            kingField = s+bishopOffset[i];
            if(kingField<=63 && kingField>=0 && abs(s%8-kingField%8)<2 && mField[kingField]==(-opColor*KING)) return true; /*opposite king square*/
        }
        /* test for opposite sliding pieces*/
        int previousPosition;
        for(int i=0; i<=3; i++)
        {
            /* test for attack from sliding pieces vertical and horizontal use rookOffset table*/
            /* test for attack from sliding pieces diagonal use bishopOffset table*/
            previousPosition = s;
            int creep = s + rookOffset[i];
            while ( (creep <= 63) && (creep >= 0) )
            {
                int abs2=abs(previousPosition%8-creep%8);         /* abs difference of columns*/
                int abs3=abs(previousPosition/8-creep/8);         /* abs difference of rows*/
                // A change of more than one row or column means the ray wrapped around the board
                // edge, so this direction ends.
                if(abs2>1 || abs3>1) break;
                int pieceValue = mField[creep];
                /* opposite rook or queen found in vertical and horizontal line */
                if( pieceValue==(-opColor*8) || pieceValue==(-opColor*16) ) return true;
                // Skipping the defending king lets a king that steps away along a rook's line
                // still see its new square as attacked.
                if(pieceValue!=0 && pieceValue!=(opColor*32)) break;   /* line blocked, own king does not block */
                /* continue in the move direction */
                previousPosition = (creep);
                creep = creep + rookOffset[i];
            }
            previousPosition = s;
            creep = ( s + bishopOffset[i] );     /* bishop and Queen share same movement array*/
            while ( (abs(previousPosition%8-creep%8) <=1 && abs(previousPosition/8-creep/8)<=1) && creep<=63 && creep>=0)
            {
                int pieceValue = mField[creep];
                if( (pieceValue==(-opColor*4)) || (pieceValue==(-opColor*16)) ) return true;   /* Opposite Bishop or Queen found */
                if(pieceValue!=0 && pieceValue!=(opColor*32)) break;  /* line blocked, own king does not block */
                previousPosition = creep;
                creep = previousPosition+bishopOffset[i];
            }
        }
        // For opColor 1, the squares s+7 and s+9 one rank up hold the black pawns that could
        // capture onto s. For -1 these are s-7 and s-9. The column test drops squares that wrap
        // across an edge.
        int pawnField;
        /* test for attack from pawns */
        pawnField=opColor*7+s;
        if(pawnField>63 || pawnField<0){
            /* do nothing */
        }  /* skip values which are out of board*/
        else if (abs(pawnField%8-s%8) < 2 && mField[pawnField]==(-opColor*PAWN)) return true; /*opposite pawn*/
        pawnField=opColor*9+s;
        if(pawnField>63 || pawnField<0){
            /* do nothing */
        }  /* skip values which are out of board*/
        else if (abs(pawnField%8-s%8) < 2 && mField[pawnField]==(-opColor*PAWN)) return true; /*opposite pawn*/
        return false;
    }

    private static int abs(int value)
    {
        return Math.abs(value);
    }

    /**
     * set mStartPos as initial position*/
    private void gotoStart()
    {
        // mMoveList and mListCnt are kept, so nextMove can replay the game from here.
        mMoveCnt = 1;
        mColor = mStartColor;
        mCurPos = 0;
        mEpField = -1;
        for(int sq=0; sq<=63;sq++){
            mMoved[sq]=0;
            mField[sq]=mStartPos[sq];
            if(mField[sq]==KING) mKingPos[0] = sq;
            if(mField[sq]==-KING) mKingPos[1] = sq;
        }
    }

    /**
     * carries out move, field from to parameter promote allows specific piece promotion
     * from is from square; to includes promotion information*/
    public void makeMove(int from, int to, Boolean generate)
    {
        // 'to' packs the target square in bits 0-5 and the promotion piece in bits 6-7: 0x40
        // knight, 0x80 bishop, 0xC0 rook, 0 queen. For example 0x80|63 = 191 promotes to a bishop
        // on h8.
        int promote = (to & 0xC0);      /* separate promotion from 'to' value */
        to = (to & 0x3F);
        int bPF = mField[from];
        // Sign of the moving piece. 'from' must hold a piece, because an empty square divides by
        // zero.
        int pcolor = Math.abs(bPF) / bPF;
        int curListNO = getCurListNO();
        int medFlag = mField[to];
        medFlag = Math.abs(medFlag);
        // The low six bits of the flag hold the captured piece's absolute value (at most 32). 0x40
        // marks en passant and 0x80 marks promotion.
        medFlag &= PIECE_MASK;       /* mask flag (0x3f) */
        int
                fromFile = from % 8,  /* from column/file */
                fromRank = from / 8,    /* from row/rank */
                toFile = to % 8,      /* target/to column/file */
                toRank = to / 8,      /* target/to row/rank */
                tTmp,               /* target value including promotion */
                rTmp,               /* rook from field when castling */
                pieceTo;            /* piece placed on target field */
        /*en passant*/
        if((Math.abs(bPF)==PAWN) && (Math.abs(toFile-fromFile))== 1){
            // The captured pawn stands on the mover's rank and the target's file. White e5 (36)
            // taking d6 (43) removes d5 = 4*8+3 = 35.
            int enPasFld = fromRank*8+toFile;
            if((to==mEpField)){
                if(enPasFld>=0 && enPasFld<=63) mField[enPasFld]=0;
                medFlag=EP|PAWN;     /* en passant bit (0x40) with captured pawn */
            }
        }
        // Cleared on every move so an en passant chance lasts one ply only. A double step sets it
        // again below.
        mEpField = -1;	               /* reset mEpField*/
        /* piece promotion*/
        if(Math.abs(bPF)==PAWN && toRank*2==pcolor*7+7)
        {
            // toRank*2==pcolor*7+7 holds on rank 7 for white (14) and on rank 0 for black (0).
            pieceTo=pcolor*(promote==KNIGHTING?KNIGHT:promote==BISHOPING?BISHOP:promote==ROOKING?ROOK:QUEEN);
            medFlag|=0x80;
        } else pieceTo = bPF;
        mField[to] = pieceTo;
        if(pieceTo==32) mKingPos[0] = to;
        if(mField[to] == -32) mKingPos[1] = to;
        mField[from] = 0;
        tTmp = to+promote;

        Move move=new Move();
        move.setFrom(from);
        move.setTo(tTmp);
        move.setFlag(medFlag);
        move.setPiece(bPF);
        // The slot at the current index is overwritten, so a move played after stepping back
        // replaces the stored one. Later entries stay in the list.
        if(curListNO<mMoveList.size()) mMoveList.remove(curListNO);	/* replace move at current list position */
        mMoveList.add(curListNO,move);
        mCurPos++;
        /* castling: move the rook */
        if(Math.abs(pieceTo)==KING && Math.abs(toFile-fromFile)>1)
        {
            // Castling is recognised by the king moving more than one file. King targets 2, 58, 6
            // and 62 (c1, c8, g1, g8) bring the rook from the a or h corner to d or f. tTmp and
            // rTmp are reused as rook squares from here on.
            if(tTmp==2){tTmp=3; rTmp=0;}
            else if(tTmp==58){tTmp=59; rTmp=56;}
            else if(tTmp==6){tTmp=5; rTmp=7;}
            else if(tTmp==62){tTmp=61; rTmp=63;}
            else rTmp=from;
            fromRank=rTmp/8;
            toRank=tTmp/8;
            pieceTo=pcolor*8;
            mField[tTmp] = pieceTo;
            mField[rTmp] = 0;
        }
        else rTmp=from;
        /* en passant */
        if(Math.abs(pieceTo)==PAWN && Math.abs(toRank-fromRank)>1) mEpField = tTmp-pcolor*8;
        /* next turn */
        mColor *= -1;
        // The en passant square set above is the one passed over: white e2 (12) to e4 (28) gives
        // 20 (e3). The move number advances once black has moved.
        if(mColor==1) mMoveCnt++;
        if(mListCnt<curListNO) mListCnt=curListNO;
        // For a normal move the from and to squares are counted. For castling the rook's start and
        // end squares are counted. saveLegal reads these counters for its castling tests.
        mMoved[rTmp]++;
        mMoved[tTmp & 0x3F]++;
    }

    /**
     * take back last move */
    public void prevMove()
    {
        Move move;
        int vColor,
                prCurMv;          /* previous mCurPos */
        int kTmp,to,tTmp,fromFile,fromRank,toFile;
        int medFlag;
        int rTmp;
        int captured;
        int piece;                /* piece on target field */
        // Index of the move to undo. Nothing happens at the start of the list.
        prCurMv = (getCurListNO()-1);
        if(prCurMv<0 || mListCnt==-1) return;
        move=mMoveList.get(prCurMv);
        kTmp=move.getFrom();
        to=move.getTo();
        to = (to & 0x3F);
        piece=mField[to];
        // The sign of the piece on the target gives the color that made the move.
        vColor=(Math.abs(piece)/piece);
        medFlag=move.getFlag();
        // The captured type is restored with the opposite sign. A value of 0 leaves the target
        // empty.
        captured=(medFlag&PIECE_MASK);           /* captured piece */
        medFlag=medFlag&0xC0;
        fromFile=kTmp%8;
        fromRank=kTmp/8;
        toFile=to%8;
        mEpField = -1;
        // A pawn double step just before the move taken back gives the en passant square again.
        Move last = (prCurMv>0)?mMoveList.get(prCurMv-1):null;
        if(last!=null && Math.abs(last.getPiece())==PAWN && Math.abs(last.getTo()-last.getFrom())==16) mEpField = (last.getFrom()+last.getTo())/2;
        if((medFlag&EP)==EP)      /* en passant */
        {
            // The captured pawn goes back onto the mover's rank and the target's file, and the
            // target becomes the en passant square again.
            tTmp = fromRank*8+toFile;
            if(tTmp>=0 && tTmp<=63)
            {
                mField[tTmp] = captured*-vColor;
                mEpField=to;
                captured=0;
            }
        }
        // A promoted piece turns back into a pawn of the mover's color.
        if((medFlag&0x80)==0x80) piece=vColor;     /* promoted piece becomes pawn again */
        mField[to] = captured*-vColor;
        mField[kTmp] = piece;
        if(piece==32) mKingPos[0] = kTmp;
        if(mField[kTmp] == -32) mKingPos[1] = kTmp;
        /* castling: move the rook back */
        if(Math.abs(piece)==KING && Math.abs(toFile-fromFile)>1)
        {
            // kTmp and to become the rook's castled square and its corner, so the counter
            // decrements below mirror makeMove.
            if(to==2){kTmp=3; rTmp=0;}
            else if(to==6){kTmp=5; rTmp=7;}
            else if(to==58){kTmp=59; rTmp=56;}
            else if(to==62){kTmp=61; rTmp=63;}
            else rTmp=to;
            mField[rTmp] = vColor*8;
            mField[kTmp] = 0;
            to=rTmp;
        }
        mColor *= -1;
        // The move number goes back when a black move is undone.
        if(mColor==-1) mMoveCnt--;
        mMoved[kTmp]--;
        mMoved[to]--;
    }

    /**
     * return move with number c
     * @param c - move NO*/
    private Move getMove(int c)
    {
        Move m= null;
        int saPos;
        saPos=mCurPos;	    /* save current position */
        if(c<mMoveList.size())
        {
            m=mMoveList.get(c);
            if(saPos!=-1) mMoveList.get(saPos);
        }
        return(m);
    }

    int getCurListNO(){
        // Index in mMoveList of the next move. White to move in move n gives 2n-2 and black gives
        // 2n-1. When black started, one is subtracted, so the first move played is always index 0.
        int no = (mColor==-1)?(2*mMoveCnt-1):(2*mMoveCnt-2);
        if(mStartColor==-1) no--;
        return(no);
    }
    /**
     * repeat next move from move list */
    public Boolean nextMove()
    {
        Boolean moveExists = false;
        int curListNO = getCurListNO();
        if(curListNO>mListCnt || mListCnt==-1) return moveExists;
        if(curListNO<mMoveList.size()) {
            Move move = mMoveList.get(curListNO);
            makeMove(move.getFrom(), move.getTo(), true);
            moveExists = true;
        }
        return moveExists;
    }

    /**
     * Analyses PGN to string chess move
     * and then calls private function moveFromText to make move out of that string.
     * Comments in {} and side lines in () are skipped.
     * @param pgn_str PGN text
     * @param fen user can define Fen to start/continue from this Fen
     */
    public Boolean analyzePGN(String pgn_str, String fen) {

        int i,
                x;
        Boolean
                moveIsValidInCorrectFormat,
                bRet = false;
        char c;
        String moveText;
        // Accepts moves in the style of standard algebraic notation. Move numbers such as "12."
        // and castling text do not match.
        Pattern pattern = Pattern.compile("[PNBRQK]?[a-h]?[1-8]?[x-]?[a-h][1-8]?[+#NBRQ]?");
        Matcher matcher;
        StringBuilder pgnForStringExtraction = new StringBuilder();
        setPosition(fen);
        int len = pgn_str.length();
        for (i=0; i<len; i++)
        {
            c = pgn_str.charAt(i);
            if(c=='{')
            {
                // i jumps to the closing brace. An unmatched '{' leaves i unchanged.
                int comment_end =  pgn_str.indexOf('}', i);
                if(comment_end != -1)
                {
                    i = comment_end;
                }
            }
            if(c=='(')
            {
                int sideline_end =  i, sideline_begin = i;
                // The closing ')' is advanced while another '(' opens before it. For "(a (b) c)"
                // the sideline ends at the last ')'.
                do{
                    sideline_end = pgn_str.indexOf(")",sideline_end+1);
                    sideline_begin = pgn_str.indexOf("(",sideline_begin+1);
                }while ((sideline_begin != -1)&& (sideline_begin < sideline_end));
                if(sideline_end != -1)
                {
                    i = sideline_end;
                }
            }
            else if(c==' ')	        /* separator */
            {
                // A token is processed only when a space follows it, so text after the last space
                // is never played.
                moveText = pgnForStringExtraction.toString().trim();
                if(!moveText.isEmpty())
                {
                    x = 0;
                    matcher = pattern.matcher(moveText);
                    moveIsValidInCorrectFormat = matcher.matches();
                    if(!moveIsValidInCorrectFormat)
                    {
                        // Castling is searched separately because it fails the pattern. x is where
                        // it starts, so "12.O-O" is cut to "O-O".
                        x = moveText.indexOf("0-0-0");
                        if(x== -1) x = moveText.indexOf("0-0");
                        if(x== -1) x = moveText.indexOf("o-o-o");
                        if(x== -1) x = moveText.indexOf("o-o");
                        if(x== -1) x = moveText.indexOf("O-O-O");
                        if(x== -1) x = moveText.indexOf("O-O");
                    }
                    if(x != -1)     /* text that is no move is skipped */
                    {
                        if(x>0) moveText = moveText.substring(x);
                        // Stops at the first token that matches no legal move. The board stays at
                        // that position and false is returned.
                        if(!moveFromText(moveText,bRet)) return bRet;
                    }
                }
                pgnForStringExtraction = new StringBuilder();
            }
            pgnForStringExtraction.append(c);
        }
        bRet=true;
        // On success the board rewinds to the start. The move list stays, so nextMove can replay
        // it.
        gotoStart();
        return(bRet);
    }
    /**
     * function that parses and analyzes move strings in format:
     * e4 Nf3 O-O-O e8Q dxc3
     * and others
     * @param str string that has move in single line of PGN
     * @param computerMove passed on to makeMove
     * @return true if a legal move was found and made
     */
    private Boolean moveFromText(String str, Boolean computerMove)
    {
        int piece=-1;
        int to_rank = -1;
        int to_file = -1;
        int from_rank = -1;
        int from_file = -1;
        int castle=0;
        int promote=0;
        int index,target;
        Boolean legalMoveWasFound;
        Move move;
        char b;
        // Scans right to left. The first file and rank met form the target square, and the second
        // ones are origin hints: "dxc3" gives target c3 and origin file d. The first piece letter
        // ends the letter switch, and if no file has been seen yet it is a promotion, as in "e8Q".
        for (int i = (str.length()-1); i >= 0; i--)
        {
            b=str.charAt(i);
            if(piece == -1) switch (b)
            {
                case 'o':
                case 'O':
                case '0':
                    // Two castling letters mean king side and three mean queen side.
                    castle++;
                    break;
                case 'N':
                    piece=KNIGHT;
                    break;
                case 'B':
                    piece=BISHOP;
                    break;
                case 'R':
                    piece=ROOK;
                    break;
                case 'Q':
                    piece=QUEEN;
                    break;
                case 'K':
                    piece=KING;
                    break;
                case 'P':
                    break;
            }
            if(piece!=-1 && to_file==-1) promote=piece;   /* piece letter behind target field means promotion */
            if(b>='1' && b<='8') {
                index=b-'1';
                if (to_rank==-1) {
                    to_rank = index;
                }else{
                    from_rank = index;
                }
            }
            if(b>='a' && b<='h')
            {
                index=b-'a';
                if(to_file==-1){
                    to_file = index;
                }else{
                    from_file = index;
                }
            }
        }
        /* search move in legal list */
        generateMoves();
        // The target is negative when no rank was given.
        target = to_rank *8+ to_file;     /* target field of the move */
        if(castle==2) {target = (mColor==1)?G1:G8; piece = KING;}
        if(castle==3) {target = (mColor==1)?C1:C8; piece = KING;}
        // A promotion letter means the moving piece is a pawn.
        if(promote!=0) piece = PAWN;
        legalMoveWasFound = false;
        for(int i=0;i<mLegalList.size();i++)
        {
            move = mLegalList.get(i);
            // The target must match. For a pawn with no rank given, the target file alone is
            // enough, as in "dc".
            if (!(move.getTo()==target
                    || ((Math.abs(mField[move.getFrom()])==1)&&(to_rank==-1)&&(to_file==(move.getTo())%8))))
            { continue;}
            if (!(piece==-1 || Math.abs(mField[move.getFrom()])==piece))
            {continue;}
            // Without a piece letter the mover must be a pawn, unless both origin file and rank
            // are given.
            if (!(piece!=-1 || (Math.abs(mField[move.getFrom()]))==1
                    || (from_file!=-1 && from_rank!=-1)))
            {continue;}
            if (!(from_file==-1 || (move.getFrom())%8==from_file))
            {continue;}
            if (!(from_rank==-1 || (move.getFrom())/8==from_rank))
            {continue;}
            // Moves that leave the own king attacked are skipped. The first remaining match is
            // played.
            if (!(!isChecked(move.getFrom(), move.getTo(), mColor)))
            {continue;}
            int sq=move.getTo();
            // A queen promotion leaves bits 6-7 at 0.
            if(promote!=0) switch(promote)
            {
                case KNIGHT:
                    sq=(move.getTo()|KNIGHTING);
                    break;
                case BISHOP:
                    sq=(move.getTo()|BISHOPING);
                    break;
                case ROOK:
                    sq=(move.getTo()|ROOKING);
                    break;
            }
            makeMove(move.getFrom(),sq,computerMove);
            legalMoveWasFound = true;
            break;
        }
        return legalMoveWasFound;
    }


    /**
     * Board class is transformed into a list of integers
     * @return list representation of the Board
     */
    public List<Integer> getBoardAsArray(){
        // Layout: six header values, then 64 fields, 64 move counters, 64 start fields, 2 king
        // squares, then 4 values per move, for 200 + 4 per move in all. setBoardFromArray reads
        // the same order.
        List<Integer> boardAsArray = new ArrayList<>();
        boardAsArray.add(mStartColor);
        boardAsArray.add(mColor);
        boardAsArray.add(mMoveCnt);
        boardAsArray.add(mListCnt);
        boardAsArray.add(mEpField);
        boardAsArray.add(mCurPos);
        for(int s=0; s<mField.length;s++){
            boardAsArray.add(mField[s]);
        }
        for(int s=0; s<mMoved.length;s++){
            boardAsArray.add(mMoved[s]);
        }
        for(int s=0; s<mStartPos.length;s++){
            boardAsArray.add(mStartPos[s]);
        }
        for(int s=0; s<mKingPos.length;s++){
            boardAsArray.add(mKingPos[s]);
        }
        for(int s=0; s<mMoveList.size();s++){
            boardAsArray.add(mMoveList.get(s).getFrom());
            boardAsArray.add(mMoveList.get(s).getTo());
            boardAsArray.add(mMoveList.get(s).getPiece());
            boardAsArray.add(mMoveList.get(s).getFlag());
        }
        return boardAsArray;
    }

    /**
     * list representation of the Board
     * is transformed back to Board class
     * @param boardAsArray list representation of the Board
     */
    public void setBoardFromArray(List<Integer>boardAsArray) {
        // The list needs at least 200 entries and a multiple of 4 after them, or List.get throws.
        // The legal list is cleared, so generateMoves must run before isLegal.
        int index=0;
        mStartColor=boardAsArray.get(index++);
        mColor=boardAsArray.get(index++);
        mMoveCnt=boardAsArray.get(index++);
        mListCnt=boardAsArray.get(index++);
        mEpField=boardAsArray.get(index++);
        mCurPos=boardAsArray.get(index++);
        for(int s=0;s<mField.length;s++){
            mField[s]=boardAsArray.get(index++);
        }
        for(int s=0;s<mMoved.length;s++){
            mMoved[s]=boardAsArray.get(index++);
        }
        for(int s=0;s<mStartPos.length;s++){
            mStartPos[s]=boardAsArray.get(index++);
        }
        for(int s=0;s<mKingPos.length;s++){
            mKingPos[s]=boardAsArray.get(index++);
        }
        mMoveList.clear();
        while(index < boardAsArray.size()){
            Move move=new Move();
            move.setFrom(boardAsArray.get(index++));
            move.setTo(boardAsArray.get(index++));
            move.setPiece(boardAsArray.get(index++));
            move.setFlag(boardAsArray.get(index++));
            mMoveList.add(move);
        }
        mLegalList.clear();
    }
}
