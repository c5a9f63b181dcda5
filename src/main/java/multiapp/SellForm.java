/*
 * Form for offering one resource in exchange for amounts of the other two, checking the input
 * before handing it to SellConfirmCanvas. The constructor maps the resource name to the fields
 * that hold glass, paper and metal, and records that mapping in itemIndex. commandAction uses the
 * mapping to read the three fields into glassAmount, paperAmount and metalAmount, and checks only
 * the sold amount against the player's stock. All state is static, so each new SellForm replaces
 * the previous one's.
 */
package multiapp;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import singleplayer.GameState;
import singleplayer.canvas.SellConfirmCanvas;
import singleplayer.canvas.TradeCanvas;

/**
 * Form for selling resources.
 * The sold field lets the user enter an amount; the other two fields
 * take the amounts wanted in exchange.
 */
public final class SellForm extends Form implements CommandListener {

    private static String      soldType;
    private static String      payType;
    private static String      thirdType;
    private static TextField   soldField;
    private static TextField   payField;
    private static TextField   thirdField;
    private static Command       sellCommand;
    private static final Command backCommand = CommandFactory.createBackCommand();
    private static String      glassAmount;
    private static String      paperAmount;
    private static String      metalAmount;
    /**
     * 1, 2 or 3 for glass, paper or metal sold; it selects how commandAction maps the fields.
     */
    private static int     itemIndex;
    private static GameState   app;
    private static StringItem  amountLabel;
    private static StringItem  exchangeLabel;
    private static boolean     tradeValid;
    private static TradeCanvas previousScreen;
    private static SellConfirmCanvas resultScreen;

    public SellForm(String resource, GameState app, TradeCanvas parent) {
        super("Sell " + resource);
        this.app       = app;
        previousScreen = parent;
        // Reset here and again on every Sell press.
        tradeValid     = false;

        // The first item shows the current stock. The variable is reassigned below, so both this
        // item and "Amount to sell: " stay on the form.
        amountLabel = new StringItem(
                "G: " + GameState.glass + " P: " + GameState.paper + " M: " + GameState.metal,
                "", Item.PLAIN);
        exchangeLabel = new StringItem("In exchange for: \n", "", Item.PLAIN);
        append(amountLabel);

        // Any other resource name leaves the type names and itemIndex as an earlier SellForm set
        // them, because they are static.
        if (resource.equals("Glass")) {
            soldType = "Glass";
            payType  = "Paper";
            thirdType = "Metal";
            itemIndex = 1;
        } else if (resource.equals("Paper")) {
            soldType = "Paper";
            payType  = "Glass";
            thirdType = "Metal";
            itemIndex = 2;
        } else if (resource.equals("Metal")) {
            soldType = "Metal";
            payType  = "Glass";
            thirdType = "Paper";
            itemIndex = 3;
        }

        amountLabel = new StringItem("Amount to sell: ", "", Item.PLAIN);
        amountLabel.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
        // DECIMAL fields accept a minus sign and a decimal point, so the input is validated again
        // on Sell.
        soldField  = new TextField(soldType, "", 11, TextField.DECIMAL);
        payField   = new TextField(payType, "", 11, TextField.DECIMAL);
        thirdField = new TextField(thirdType, "", 11, TextField.DECIMAL);
        sellCommand = new Command("Sell", Command.OK, 1);

        append(amountLabel);
        append(soldField);
        append(exchangeLabel);
        append(payField);
        append(thirdField);
        addCommand(backCommand);
        addCommand(sellCommand);
        setCommandListener(this);
    }

    /**
     * Only called after all three amounts have parsed as non-negative ints. The canvas always
     * receives them in glass, paper, metal order, with soldType naming which one is sold.
     */
    private static void startTrade() {
        resultScreen = new SellConfirmCanvas(
                previousScreen, app,
                Integer.parseInt(glassAmount),
                Integer.parseInt(paperAmount),
                Integer.parseInt(metalAmount),
                soldType);
        SellConfirmCanvas.loadImages();
        GameState.display.setCurrent(resultScreen);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == sellCommand) {
            try {
                tradeValid = false;

                // Sold field first, then the two exchange fields in label order. With Paper sold,
                // soldField fills paperAmount, payField glassAmount and thirdField metalAmount.
                switch (itemIndex) {
                    case 1: // glass
                        glassAmount = soldField.getString().trim();
                        paperAmount = payField.getString().trim();
                        metalAmount = thirdField.getString().trim();
                        // Only the sold amount is checked against stock: selling 30 glass while
                        // holding 25 fails.
                        if (Integer.parseInt(glassAmount) <= GameState.glass) {
                            tradeValid = true;
                        }
                        break;

                    case 2: // paper
                        paperAmount = soldField.getString().trim();
                        glassAmount = payField.getString().trim();
                        metalAmount = thirdField.getString().trim();
                        if (Integer.parseInt(paperAmount) <= GameState.paper) {
                            tradeValid = true;
                        }
                        break;

                    case 3: // metal
                        metalAmount = soldField.getString().trim();
                        glassAmount = payField.getString().trim();
                        paperAmount = thirdField.getString().trim();
                        if (Integer.parseInt(metalAmount) <= GameState.metal) {
                            tradeValid = true;
                        }
                        break;
                }

                // the decimal fields take a minus sign: no amount may be negative
                if (Integer.parseInt(glassAmount) < 0 || Integer.parseInt(paperAmount) < 0 || Integer.parseInt(metalAmount) < 0) {
                    // Negative amounts and amounts beyond stock share the single alert below.
                    tradeValid = false;
                }

                if (tradeValid) {
                    startTrade();
                } else {
                    Alert err = new Alert("Error",
                            "You can't trade more than what you current have",
                            null, AlertType.INFO);
                    err.setTimeout(Alert.FOREVER);
                    GameState.display.setCurrent(err);
                }

            } catch (NumberFormatException e) {
                // An empty field or a fractional entry such as "2.5" fails Integer.parseInt and
                // ends up here.
                Alert err = new Alert("Error", "Please fill in all the fields",
                        null, AlertType.INFO);
                err.setTimeout(Alert.FOREVER);
                GameState.display.setCurrent(err);
            } catch (Exception e) {
                // Catches any other failure, including those thrown while building or showing the
                // confirmation canvas.
                Alert err = new Alert("Error", "Error! Please re-fill the form",
                        null, AlertType.INFO);
                err.setTimeout(Alert.FOREVER);
                GameState.display.setCurrent(err);
            }

        } else if (cmd == backCommand) {
            // The trade canvas reloads its images before it is shown again.
            TradeCanvas.loadImages();
            GameState.display.setCurrent(previousScreen);
        }
    }
}
